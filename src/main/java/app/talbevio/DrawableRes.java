/*
 * Every field is an int resource id, and several are aliases, so two names can give equal ints:
 * serviceOn == powerOn and active_thumb == switchThumbOn are both true. A check by id cannot tell
 * aliases apart, and repointing one name of a pair leaves its partner on the old resource.
 */
package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Drawables (and the tab text colour) the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int ic_call_active = R.drawable.ic_call_active;
    public static final int ic_call_inactive = R.drawable.ic_call_inactive;
    public static final int ic_sms_active = R.drawable.ic_sms_active;
    public static final int ic_sms_inactive = R.drawable.ic_sms_inactive;
    public static final int notificationLargeIcon = R.drawable.notification_large_icon;
    public static final int notificationSmallIcon = R.drawable.notification_small_icon;
    public static final int powerOff = R.drawable.power_off;
    public static final int powerOn = R.drawable.power_on;
    public static final int previewActive = R.drawable.preview_active;
    public static final int previewIdle = R.drawable.preview_idle;
    /**
     * serviceOff and serviceOn reuse the power button images, so editing those drawables changes
     * both pairs of names at once.
     */
    public static final int serviceOff = R.drawable.power_off;
    public static final int serviceOn = R.drawable.power_on;
    /**
     * This id comes from the colour resources, not the drawables, so it has to be resolved as a
     * colour.
     */
    public static final int tab_text_color = R.color.tab_text_color;
    public static final int active_thumb = R.drawable.switch_thumb_on;
    public static final int active_track = R.drawable.switch_track_on;
    public static final int inactive_thumb = R.drawable.switch_thumb_off;
    public static final int inactive_track = R.drawable.switch_track_off;
    public static final int switchThumbOff = R.drawable.switch_thumb_off;
    public static final int switchThumbOn = R.drawable.switch_thumb_on;
    public static final int switchTrackOff = R.drawable.switch_track_off;
    public static final int switchTrackOn = R.drawable.switch_track_on;
}
