package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** View and activity animations the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class AnimRes {
    private AnimRes() {
    }

    public static final int activityEnter = R.anim.activity_enter;
    public static final int activityExit = R.anim.activity_exit;
    public static final int activity_in_fade_in = R.anim.activity_in_fade_in;
    public static final int activity_out_fade_out = R.anim.activity_out_fade_out;
    public static final int adIconFirstStep = R.anim.ad_icon_first_step;
    public static final int adIconSecondStep = R.anim.ad_icon_second_step;
    public static final int adIconThirdStep = R.anim.ad_icon_third_step;
    public static final int buttonTap = R.anim.tap;
    public static final int enter = R.anim.activity_enter;
    public static final int exit = R.anim.activity_exit;
    public static final int ratingStarRotate = R.anim.rating_star_rotate;
    public static final int tap = R.anim.tap;
}
