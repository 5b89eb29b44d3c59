/*
 * Manages one app-open ad for the whole application. The constructor registers for activity
 * callbacks, which track the foreground activity, and for process lifecycle events. When the app
 * starts with consent given, it tries to show the cached ad. loadAd requests an ad only when none
 * is cached. showAdIfAvailable shows the ad only in certain states of the SplashScreen counter and
 * timeout, and loads one otherwise. After an ad is dismissed, the cache is cleared, the
 * SplashScreen counter and timer are updated, and the next ad is preloaded.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.SplashScreen;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog.MyApplication;

import com.google.android.gms.ads.appopen.AppOpenAd;

import app.talbevio.StringRes;

public class Openads implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static and shared. While it is true, showAdIfAvailable loads instead of showing. It is reset
     * to false on dismissal.
     */
    public static boolean adShowing = false;
    /**
     * A null value means no ad is ready. The load callback sets it and dismissal clears it.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    /**
     * Host activity for show. It is updated on start and resume and set to null on any destroy.
     */
    private Activity currentActivity;

    public Openads(MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // Only a cached ad stops a new request. A load still in flight does not.
        if (isAdAvailable()) {
            return;
        }

        // Only success is handled. A failed load leaves appOpenAd null, so the next show attempt
        // requests again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
            }

        };

        AdRequest request = buildAdRequest();
        AppOpenAd.load(application,application.getString(StringRes.openAdUnitId), request, 1, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        try {
            if (adShowing || !isAdAvailable()) {
                loadAd();
            } else {
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        appOpenAd = null;
                        adShowing = false;
                        SplashScreen.adsLoadedCount++;
                        SplashScreen.adTimeoutTimer.start();
                        loadAd();
                    }

                };

                 // The ad is shown before the timeout while the count is 0, or after the timeout
                 // once the count is above 0. For example, timeoutReached=false with count=0 shows
                 // it, and timeoutReached=true with count=0 loads instead.
                 if ((!SplashScreen.timeoutReached && SplashScreen.adsLoadedCount == 0) || (SplashScreen.timeoutReached && SplashScreen.adsLoadedCount > 0)) {
                    appOpenAd.show(currentActivity);
                    // The dismissal callback is attached after show is called.
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                } else {
                    loadAd();
                }
            }
        } catch (Exception e) {
            // Any exception during loading or showing is printed and swallowed, so it does not
            // propagate out of onStart.
            e.printStackTrace();
        }
    }

    /**
     * The process-wide ON_START event fires when the app as a whole comes to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        MyApplication myApplication1 = MyApplication.getInstance();
        if (myApplication1 != null && myApplication1.isConsentGiven()) {
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}
