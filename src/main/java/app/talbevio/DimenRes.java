package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Dimensions the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int tab_drawable_padding = R.dimen.tab_drawable_padding;
}
