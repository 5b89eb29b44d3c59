/*
 * Exit confirmation screen with two text buttons, each playing the same tap animation before
 * acting: one finishes every activity in the task and ends the process, the other closes only this
 * screen. Back returns RESULT_OK to the caller. onCreate also sets the static Openads.adShowing
 * flag and, below API 26, locks the screen to portrait.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.exit_adds;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;

import app.talbevio.AnimRes;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

public class Exit_activity extends Activity {

    TextView exitAppButton, closeButton, infoText;

    @Override
    public void onBackPressed() {
        // Closing through the buttons sets no result, so the caller then gets
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityExit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        this.exitAppButton = (TextView) findViewById(IdRes.exitAppButton);
        this.closeButton = (TextView) findViewById(IdRes.closeButton);
        this.infoText = (TextView) findViewById(IdRes.infoText);
        Openads.adShowing=true;
        exitAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animation is loaded anew on each tap, so every tap gets its own instance and
                // listener.
                Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.buttonTap);
                exitAppButton.startAnimation(animationFadeOut);

                // The listener is attached right after the animation starts; the exit runs from
                // onAnimationEnd, so the process ends only after the tap animation completes.
                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        finishAffinity();
                        System.exit(0);
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.buttonTap);
                closeButton.startAnimation(animationFadeOut);

                animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }

                    // Closing waits for the animation to end, and as with the exit button no
                    // result is set here, unlike back.
                    public void onAnimationEnd(Animation animation) {
                        finish();
                    }
                });
            }
        });
    }
}
