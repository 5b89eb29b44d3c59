package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Styles for pickers the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class PickerRes {
    private PickerRes() {
    }

    public static final int PickerTheme = R.style.PickerTheme;
}
