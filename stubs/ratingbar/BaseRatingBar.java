// Stand-in for the star rating bar library, which no registry here serves:
// a row of five stars; tapping star n sets the rating to n.
package ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseRatingBar extends LinearLayout {
    protected List<StarView> stars = new ArrayList<>();
    private float rating;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= 5; i++) {
            StarView star = new StarView(context);
            star.setId(i);
            star.setOnClickListener(v -> {
                rating = v.getId();
                fillStars(rating);
            });
            stars.add(star);
            addView(star);
        }
    }

    public float getRating() {
        return rating;
    }

    protected void fillStars(float rating) {
        for (StarView star : stars) {
            if (star.getId() <= rating) {
                star.setFilled();
            } else if (star.getId() == Math.ceil(rating)) {
                star.setPartialFilled(rating);
            } else {
                star.setEmpty();
            }
        }
    }
}
