package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Switch track and thumb drawables the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class DrawableRes2 {
    private DrawableRes2() {
    }

    public static final int active_thumb = R.drawable.switch_thumb_on;
    public static final int active_track = R.drawable.switch_track_on;
    public static final int inactive_thumb = R.drawable.switch_thumb_off;
    public static final int inactive_track = R.drawable.switch_track_off;
    public static final int switchThumbOff = R.drawable.switch_thumb_off;
    public static final int switchThumbOn = R.drawable.switch_thumb_on;
    public static final int switchTrackOff = R.drawable.switch_track_off;
    public static final int switchTrackOn = R.drawable.switch_track_on;
}
