/*
 * Application subclass whose onCreate stores itself in the static instance field, gets the
 * ConsentManager for this context and constructs an Openads with the application; isConsentGiven
 * forwards to that manager.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog;

import android.app.Application;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;

import consent.ConsentManager;


public class MyApplication extends Application {
    public static MyApplication instance;
    ConsentManager consentManager;

    public static MyApplication getInstance() {
        if(instance==null)
            instance=new MyApplication();
        return instance;
    }

    public boolean isConsentGiven(){
        return consentManager.isConsentGiven();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Set first, so getInstance returns this object even if a later setup call throws and
            // is printed.
            instance = this;
            consentManager = ConsentManager.getInstance(this);
            new Openads(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
