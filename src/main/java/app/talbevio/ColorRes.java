/*
 * Each field is an int resource id, not a colour value, so a caller still resolves it through a
 * Context or Resources before painting with it. The fields are static final and the only
 * constructor is private, so the class is only read, never built.
 */
package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Colours the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int adNameText = R.color.adNameText;
    public static final int appTitleColor = R.color.appTitleColor;
    public static final int black_four = R.color.black_four;
    public static final int black_one = R.color.black_one;
    public static final int cardDisabled = R.color.cardDisabled;
    public static final int cardEnabled = R.color.cardEnabled;
    public static final int disabledOverlay = R.color.disabledOverlay;
    /**
     * The three step screens each have their own root and footer colour ids, so one step's colours
     * can change without touching the others.
     */
    public static final int firstStepFooterBackground = R.color.firstStepFooterBackground;
    public static final int firstStepRootBackground = R.color.firstStepRootBackground;
    public static final int previewTextActive = R.color.previewTextActive;
    public static final int previewTextIdle = R.color.previewTextIdle;
    public static final int secondStepFooterBackground = R.color.secondStepFooterBackground;
    public static final int secondStepRootBackground = R.color.secondStepRootBackground;
    public static final int thirdStepFooterBackground = R.color.thirdStepFooterBackground;
    public static final int thirdStepRootBackground = R.color.thirdStepRootBackground;
}
