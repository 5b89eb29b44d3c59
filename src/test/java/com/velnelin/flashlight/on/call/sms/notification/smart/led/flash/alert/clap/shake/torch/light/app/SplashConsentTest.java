/*
 * Robolectric tests of the SplashScreen activity under different consent and network states. Each
 * test starts the splash through runSplash, which checks the timing of the single start of
 * MainActivity and that the home-key receiver is registered only while the splash runs. The tests
 * then check the static fields adRequest, adSlots and interstitialAd, which outlive the activity
 * and so show what ad set-up the splash did.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import consent.ConsentPrefs;

/** The splash: consent, the ad set-up once, then the main screen after its delay. */
@RunWith(RobolectricTestRunner.class)
public class SplashConsentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
        // adRequest is static and outlives each splash, so it is cleared here; otherwise a value
        // left from an earlier run could pass the assertNotNull checks.
        SplashScreen.adRequest = null;
    }

    /** Starts the splash and checks that it opens the main screen once, delayMs after it starts. */
    private static void runSplash(long delayMs) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(homeKeyWatcherRegistered());
        // For a delay of 5000, idling 4900 must not yet start anything, while the 200 that follow,
        // reaching 5100, must start MainActivity.
        AppHost.idle(delayMs - 100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppHost.idle(200);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so a null after another 1000 shows
        // the main screen was started only once.
        AppHost.idle(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertFalse(homeKeyWatcherRegistered());
    }

    /**
     * Scans the receivers registered on the application; true while the splash watches for the
     * home key, false once it has finished.
     */
    private static boolean homeKeyWatcherRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(AppHost.app()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof HomeKeyWatcher.HomeKeyReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstRunGathersConsentSetsUpAdsOnceAndOpensMainScreenAfterFiveSeconds() {
        assertFalse(ConsentPrefs.getInstance(AppHost.app()).isConsentGathered());
        runSplash(5000);
        assertTrue(ConsentPrefs.getInstance(AppHost.app()).isConsentGathered());
        assertNotNull(SplashScreen.adRequest);
        // Five native slots exist but none is loaded, because the stub AdLoader never delivers an
        // ad; the interstitial stays null because the stub load always reports no fill.
        assertEquals(5, SplashScreen.adSlots.size());
        assertFalse(SplashScreen.adSlots.get(0).isLoaded());
        assertNull(SplashScreen.interstitialAd);
    }

    @Test
    public void consentGivenOfflineWaitsFiveSecondsWithoutNativeSlots() {
        ConnectivityManager cm = AppHost.app().getSystemService(ConnectivityManager.class);
        // A null active network makes the device offline: the ad request is still built, but no
        // native slots are created.
        shadowOf(cm).setActiveNetworkInfo(null);
        runSplash(5000);
        assertNotNull(SplashScreen.adRequest);
        assertNull(SplashScreen.adSlots);
    }

    @Test
    public void consentNotGivenOpensMainScreenAfterFourAndAHalfSecondsWithoutAds() {
        // Under the IAB TCF keys, gdprApplies 1 with PurposeConsents "0" means purpose 1 is
        // refused, so the splash ends after 4500 with no ad request.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        runSplash(4500);
        assertNull(SplashScreen.adRequest);
        assertNull(SplashScreen.adSlots);
    }

    @Test
    public void laterRunSkipsTheConsentFlowAndSetsUpAds() throws Exception {
        runSplash(5000);
        // Consent stays recorded across the reset, as checked next; clearing adRequest again makes
        // the later assertNotNull prove that the second run built it.
        AppHost.reset();
        SplashScreen.adRequest = null;
        assertTrue(ConsentPrefs.getInstance(AppHost.app()).isConsentGathered());
        runSplash(5000);
        assertNotNull(SplashScreen.adRequest);
        assertEquals(5, SplashScreen.adSlots.size());
    }
}
