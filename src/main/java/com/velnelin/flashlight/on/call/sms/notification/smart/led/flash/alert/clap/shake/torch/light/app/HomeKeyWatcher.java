/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into calls on a HomeKeyListener, choosing the
 * method from the broadcast's reason extra. The calls go setHomeKeyListener, register, then
 * unregister, all on the context given to the constructor.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {

    private HomeKeyReceiver receiver;
    private Context context;
    private HomeKeyListener listener;
    private IntentFilter filter;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * The receiver is created here, once, so a registered one stays the one unregister() removes.
     * Calling register() before this registers nothing.
     */
    public void setHomeKeyListener(HomeKeyListener listener) {

        this.listener = listener;
        if (receiver == null) receiver = new HomeKeyReceiver();
    }

    public void register() {
        if (receiver != null) {
            this.context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            // The platform throws IllegalArgumentException when the receiver is not currently
            // registered, as on a second unregister; the SplashScreen calls wrap this in
            // try/catch.
            this.context.unregisterReceiver(receiver);
        }
    }

    public static abstract class HomeKeyListener {
        public abstract void onHomeKeyPressed();

        public abstract void onRecentAppsPressed();
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                // Broadcasts without a reason extra are ignored, as are reasons other than the two
                // below.
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    // The listener field is read on each broadcast, so replacing it after register
                    // takes effect without registering again.
                    if (listener != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomeKeyPressed();
                        } else if (reason.equals(recentAppsReason)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
