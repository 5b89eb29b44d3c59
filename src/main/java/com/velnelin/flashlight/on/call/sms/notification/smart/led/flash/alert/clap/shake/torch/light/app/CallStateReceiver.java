package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * The incoming-call trigger: while the phone rings FlashlightServiceCall gets turn_on, and when
 * the ringing stops (answered or ended) it gets turn_off.
 */
public class CallStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String action = TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? "turn_on" : "turn_off";
        context.startService(new Intent(context, FlashlightServiceCall.class).setAction(action));
    }
}
