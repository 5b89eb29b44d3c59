// Stand-in for the star rating bar library, which no registry here serves:
// one star, drawn with the framework's star drawables.
package ratingbar;

import android.content.Context;
import android.widget.ImageView;

public class StarView extends ImageView {
    StarView(Context context) {
        super(context);
        setEmpty();
    }

    public void setFilled() {
        setImageResource(android.R.drawable.btn_star_big_on);
    }

    public void setEmpty() {
        setImageResource(android.R.drawable.btn_star_big_off);
    }

    /**
     * For the star numbered ceil(rating): filled when the rating covers at least half of it
     * (so a whole rating such as 3.0 fills star 3), else empty.
     */
    public void setPartialFilled(float rating) {
        double covered = rating - Math.ceil(rating) + 1;
        if (covered >= 0.5) {
            setFilled();
        } else {
            setEmpty();
        }
    }
}
