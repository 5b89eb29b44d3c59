/*
 * A rating bar whose fillStars empties stars above the rounded-up rating at once and fills the
 * rest in order through a shared handler, one star per 15 ms. The star whose id equals the rating
 * exactly also plays a rotate animation.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.ratedialog;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.List;

import app.talbevio.AnimRes;

import ratingbar.BaseRatingBar;
import ratingbar.StarView;

public class RotationRatingBar extends BaseRatingBar {

    private static Handler handler = new Handler();

    public RotationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void fillStars(final float rating) {
        // The handler is static, so clearing it cancels pending fills from earlier calls on every
        // instance.
        handler.removeCallbacksAndMessages(null);
        
        int delay = 0;
        for (final StarView star : (List<StarView>) stars) {
            final int starId = star.getId();
            final double ceil = Math.ceil(rating);
            // For rating 2.5, ceil is 3: stars 4 and 5 are emptied, and stars 1, 2 and 3 are
            // posted. Star 3 is partly filled, and no star rotates because no id equals 2.5.
            if (starId > ceil) {
                star.setEmpty();
                continue;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (starId == ceil) {
                        star.setPartialFilled(rating);
                    } else {
                        star.setFilled();
                    }

                    // Rotate in only if it is the selected star
                    if (starId == rating) {
                        final Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.ratingStarRotate);
                        star.startAnimation(anim);
                    }
                }
            }, delay += 15);
        }
    }
}
