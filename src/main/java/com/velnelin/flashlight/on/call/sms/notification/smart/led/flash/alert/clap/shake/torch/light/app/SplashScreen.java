/*
 * Shows an animated loading screen, gathers ad consent, then opens MainActivity. Without consent
 * it waits 4.5 seconds and navigates. Otherwise initializeApps configures Mobile Ads and starts
 * loading an interstitial and an app-open ad; when online it also loads five native ads into the
 * slots, plus up to five extra ones, all into static fields. After 5 seconds it shows the app-open
 * ad if that has loaded, then moves on. initializeApps can be reached from the consent callback
 * and twice from onCreate, and an AtomicBoolean lets only the first call run. While this screen is
 * up, the back, home and recent-apps keys end the process.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.talbevio.CachedAd;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;
import app.talbevio.StringRes;
import consent.ConsentManager;
import consent.ConsentPrefs;

public class SplashScreen extends AppCompatActivity {

    HomeKeyWatcher homeKeyWatcher;
    /**
     * Set by the app-open load callback, at the same moment appOpenAdLoaded turns true; both are
     * checked before show().
     */
    private AppOpenAd appOpenAd;
    CachedAd adSlot5;
    CachedAd adSlot4;
    CachedAd adSlot3;
    CachedAd adSlot1;
    CachedAd adSlot2;
    int progress ;
    boolean running = true;
    TextView loadingText;
    ImageView loadingImage;
    /**
     * getAndSet(true) returns false only for the first caller, so the body of initializeApps runs
     * once per activity instance.
     */
    private final AtomicBoolean initOnceCalled = new AtomicBoolean(false);
    private ConsentManager consentManager;
    MyApplication app = MyApplication.getInstance();
    ConsentPrefs consentPrefs;
    private boolean appOpenAdLoaded = false;

    /**
     * Static, so the loaded ads and the request outlive this activity; the code here only writes
     * them.
     */
    public static AdRequest adRequest;
    public static InterstitialAd interstitialAd;
    public static boolean appOpenAdDismissed;

    private void onConsentUpdate(FormError e) {

// A consent error is logged and initializeApps still runs; its own consent check then picks which
// path to take.
if (e!=null){
    System.out.println("enterto consent");

    initializeApps();
    Log.w("TAGsssssssssssss ", String.format("%s: %s", e.getErrorCode(), e.getMessage()));

}
        // Checked on success too. When ads may be requested, the gathered flag is saved so later
        // launches skip the form, and a second initializeApps call does nothing.
        if ( consentManager.canRequestAds()) {
            System.out.println("enterto consent 1");
            consentPrefs.setConsentGathered(true);
            initializeApps();
        }

    }

    private void loadAdSlot1() {


        try {

            // Each slot loader builds its own AdLoader for the native unit. An exception while
            // building or requesting is printed and leaves that slot unfilled.
            AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(StringRes.nativeAdUnitId));

            // ad loaded event
            builder.forNativeAd(ad -> SplashScreen.this.fillAdSlot1(ad));


            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder()
                    .build());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void loadAdSlot2() {

        try {

            AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(StringRes.nativeAdUnitId));

            builder.forNativeAd(ad -> SplashScreen.this.fillAdSlot2(ad));

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder()
                    .build());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void loadAdSlot3() {


        try {
            AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(StringRes.nativeAdUnitId));

            builder.forNativeAd(ad -> SplashScreen.this.fillAdSlot3(ad));

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder()
                    .build());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void loadAdSlot4() {


        try {
            AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(StringRes.nativeAdUnitId));

            builder.forNativeAd(ad -> SplashScreen.this.fillAdSlot4(ad));

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder()
                    .build());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void loadAdSlot5() {

        try {

            AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(StringRes.nativeAdUnitId));

            // Fills slot 5 inline, the same way fillAdSlot1 to fillAdSlot4 fill the others.
            builder.forNativeAd(ad -> {

                adSlot5.setNativeAd(ad);
                adSlot5.markLoaded();

            });

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequest.Builder()
                    .build());

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static boolean timeoutReached;
    public static CountDownTimer adTimeoutTimer;

    private void initializeNativeAds() {

        // The slot objects and the static list are created before any loader starts, because the
        // load callbacks write into these fields. Each call replaces the list with five new empty
        // slots in order 1 to 5.
        adSlots = new ArrayList<CachedAd>();

        adSlot1 = new CachedAd();
        adSlot2 = new CachedAd();
        adSlot3 = new CachedAd();
        adSlot4 = new CachedAd();
        adSlot5 = new CachedAd();

        adSlots.add(adSlot1);
        adSlots.add(adSlot2);
        adSlots.add(adSlot3);
        adSlots.add(adSlot4);
        adSlots.add(adSlot5);

        loadAdSlot1();
        loadAdSlot2();
        loadAdSlot3();
        loadAdSlot4();
        loadAdSlot5();

    }

    public static int adsLoadedCount;
    public static ArrayList<CachedAd> adSlots;


    private void navigateToMainScreen() {
        // Cleared first, so a pending 5-second runnable that fires later will not show an ad after
        // navigation.
        running = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back from MainActivity does
        // not return here.
        finish();
        try {
            // onDestroy unregisters again later. The platform throws IllegalArgumentException on
            // that second call, and the catch there absorbs it.
            homeKeyWatcher.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAndShowAdThenNavigate() {
        try {
            // Goes straight to MainActivity when the app-open ad has not loaded within the
            // 5-second wait.
            if (appOpenAdLoaded && appOpenAd != null) {
                appOpenAd.show(SplashScreen.this);
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Records in a static flag that the app-open ad was shown and closed,
                        // before leaving.
                        appOpenAdDismissed = true;

                        navigateToMainScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError ae) {
                        // A failed show still leads to MainActivity.
                        navigateToMainScreen();
                    }
                });
            } else {
                navigateToMainScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeApps() {
        try {
            if (initOnceCalled.getAndSet(true))
                return;
            // Without an application instance or given consent, no ads are requested and
            // MainActivity opens after 4500 ms.
            if (app == null || !app.isConsentGiven()) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToMainScreen();
                    }
                }, 4500);
            } else {
                System.out.println("consent1   " + app.isConsentGiven());
                System.out.println("consent accept first");
                List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", SplashScreen.this.getString(StringRes.testDeviceId));
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                // Test device IDs are set before MobileAds.initialize, so requests from the listed
                // devices get test ads.
                MobileAds.setRequestConfiguration(configuration);
                MobileAds.initialize(this);
                // Kept in the static adRequest and used by the interstitial load below. That
                // load's callback stores the result in the static interstitialAd, or sets it to
                // null on failure.
                adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(SplashScreen.this,
                        getString(StringRes.interstitialAdUnitId), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError ex) {
                                Log.i("ContentValues", ex.getMessage());
                                interstitialAd = null;


                            }


                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                SplashScreen.interstitialAd = interstitialAd;
                            }
                        });



                // A failed app-open load leaves appOpenAdLoaded false, so the timed step navigates
                // without an ad.
                AppOpenAd.load(this, this.getString(StringRes.appOpenAdUnitId),
                        new AdRequest.Builder().build(),

                        1, new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError ex) {
                            }

                            @Override
                            public void onAdLoaded(AppOpenAd appOpenAd) {
                                SplashScreen.this.appOpenAd = appOpenAd;
                                appOpenAdLoaded = true;

                            }
                        });
                // Counts 45000 ms with a 1 ms tick once start() is called on it. onTick keeps
                // timeoutReached false, and onFinish sets it true at the end.
                adTimeoutTimer = new CountDownTimer(45000, 1) {
                    public void onTick(long millisUntilFinished) {
                        timeoutReached = false;
                    }

                    public  void onFinish() {
                        timeoutReached = true;
                    }
                };

                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // isConnectedOrConnecting also counts a link that is still being set up as online.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                // Native ads are requested only when online; progress records 66 in that case and
                // 20 otherwise.
                if (isConnected) {
                    initializeNativeAds();
                    loadExtraNativeAd();
                    progress = 66;
                } else {
                    progress = 20;
                }

                Handler h = new Handler();
                // Gives the ad loads 5000 ms, then shows the app-open ad or navigates. The running
                // check skips this if navigation has already happened.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (running) {
                            loadAndShowAdThenNavigate();
                        }
                    }
                }, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillAdSlot1(NativeAd ad) {

        adSlot1.setNativeAd(ad);
        adSlot1.markLoaded();

    }

    private void fillAdSlot2(NativeAd ad) {


        adSlot2.setNativeAd(ad);
        adSlot2.markLoaded();

    }

    private void fillAdSlot3(NativeAd ad) {


        adSlot3.setNativeAd(ad);
        adSlot3.markLoaded();

    }

    private void fillAdSlot4(NativeAd ad) {

        adSlot4.setNativeAd(ad);
        adSlot4.markLoaded();

    }

    public static List<NativeAd> extraLoadedNativeAds = new ArrayList<NativeAd>();

    private static void addLoadedNativeAd(final NativeAd ad) {


        extraLoadedNativeAds.add(ad);
    }

    public void loadExtraNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(StringRes.nativeAdUnitId));

        builder.forNativeAd(ad -> SplashScreen.addLoadedNativeAd(ad));

        AdLoader adLoader = builder.build();

        // Asks for up to five native ads in one request, and each one delivered is appended to
        // extraLoadedNativeAds. This class never clears that list, so it keeps growing across
        // splash launches in the same process.
        adLoader.loadAds(

                new AdRequest.Builder()
                        .build(),
                5);
    }

@Override
public void onBackPressed() {
    // Back ends the whole process with exit code 0 rather than just closing the splash.
    System.exit(0);
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(LayoutRes.activitySplash);

            // The image's drawable must be an AnimationDrawable. Otherwise the cast below throws
            // ClassCastException, the outer catch prints it, and the consent and home-key setup
            // are skipped.
            loadingImage = findViewById(IdRes.splashAnimation);

            loadingText = findViewById(IdRes.loadingText);

            homeKeyWatcher = new HomeKeyWatcher(this);

            ((AnimationDrawable) loadingImage.getDrawable()).start();

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            //---------consent work--------------------------------//
            consentPrefs = ConsentPrefs.getInstance(this);
            consentManager = ConsentManager.getInstance(getApplicationContext());


            // The form is shown only until consent has once been recorded as gathered;
            // onConsentUpdate runs when the form finishes.
            if (!consentPrefs.isConsentGathered()) {
                consentManager.gatherConsent(this, e -> onConsentUpdate(e));
            } else {
                System.out.println("enterto consent 2");
                // Consent has already been gathered.
               initializeApps();
            }

            // Runs even right after gatherConsent starts, so a consent state that already allows
            // ads starts the app at once. initOnceCalled turns the repeat call into a no-op.
            if ( consentManager.canRequestAds()) {
                System.out.println("enterto consent 3");
                consentPrefs.setConsentGathered(true);
                initializeApps();
            }
            //-----------------------------------------------------//

// HOME KEYS WORK------------------------------------//
            homeKeyWatcher.setHomeKeyListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomeKeyPressed() {
                    // Pressing home or opening recent apps while the splash is up ends the
                    // process.
                    System.exit(0);
                }

                @Override
                public void onRecentAppsPressed() {

                    System.exit(0);
                }
            });
            try {
                // The listener was set just above, which created the receiver, so this call
                // actually registers it.
                homeKeyWatcher.register();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (homeKeyWatcher != null) {
                homeKeyWatcher.unregister();
                homeKeyWatcher = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }




    @Override
    protected void onStart() {
        super.onStart();
    }
}
