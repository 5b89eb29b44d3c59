/*
 * Robolectric tests that drive the real screens and read the outcome from SplashScreen's static ad
 * fields, the next started intents and Openads' private fields. setUp puts the host into a known
 * state before each test, and the helpers set the network, fill the native slots, find the app's
 * Openads and move the app between foreground and background. The first three tests each check a
 * pair of cases: the rule saying yes then no, loaded then unloaded slots, and consent withheld
 * then given.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;

import app.talbevio.CachedAd;
import app.talbevio.FlashPrefs;
import app.talbevio.FlashlightFragment;
import app.talbevio.IdRes;
import app.talbevio.TalbeVioFragment;

/** The interstitial rule, the native ad slots, the app-open ad and the widget. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {

    @Before
    public void setUp() throws Exception {
        // reset comes first because Robolectric keeps statics between tests, and the camera must
        // exist before any torch screen asks for its id.
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
    }

    /**
     * A null info leaves the device with no active network.
     */
    private static void setNetwork(NetworkInfo info) {
        shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guardedEntriesOpenTheirScreenAndLoadTheNextAdWhenTheRuleSaysYes() {
        AppHost.grantAll();
        AppHost.enableListenerAccess();
        FlashPrefs.setServiceRunning(AppHost.app(), true);
        FlashPrefs.setFlashSwitchOn(AppHost.app(), true);
        // The state is set before MainActivity is built, so its pages start with it.
        setNetwork(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager2) main.findViewById(IdRes.view_pager)).setCurrentItem(1, false);
        // Moving to the second page and idling lets the pager create the fragments that the loop
        // looks up, and without this callPage or flashlightPage could stay null.
        AppHost.idle(100);
        View callPage = null;
        View flashlightPage = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof TalbeVioFragment) {
                callPage = page.getView();
            } else if (page instanceof FlashlightFragment) {
                flashlightPage = page.getView();
            }
        }
        // entries and screens are parallel, so entries[i] must open screens[i], and two different
        // entries lead to AdvanceSettingsActivity.
        View[] entries = {main.findViewById(IdRes.start_button), callPage.findViewById(IdRes.settingsCard),
                callPage.findViewById(IdRes.torchCard), flashlightPage.findViewById(IdRes.shakeCard),
                flashlightPage.findViewById(IdRes.clapCard)};
        Class<?>[] screens = {AdvanceSettingsActivity.class, AdvanceSettingsActivity.class,
                AppsSelectionActivity.class, FlashOnShakeActivity.class, FlashOnClapActivity.class};
        // Count 0 before the timeout: the rule says yes; count 1 before it: no.
        for (int count = 0; count < 2; count++) {
            SplashScreen.adsLoadedCount = count;
            for (int i = 0; i < screens.length; i++) {
                // A new AdRequest object after the click, compared by identity, shows that the
                // next interstitial was requested.
                AdRequest before = SplashScreen.adRequest;
                entries[i].performClick();
                AppHost.idle(10);
                assertEquals(screens[i].getName(), nextScreen(main));
                // With count 0 all five clicks replace adRequest, and with count 1 none of them
                // does, while every click still opens its screen.
                assertEquals(count == 0, before != SplashScreen.adRequest);
            }
        }
    }

    /** A native ad as the ad service delivers it: a headline, no other assets. */
    static class HeadlineAd extends NativeAd {
        public String getHeadline() { return "Ad headline"; }
        public String getBody() { return null; }
        public String getCallToAction() { return null; }
        public Image getIcon() { return null; }
        public String getPrice() { return null; }
        public String getStore() { return null; }
        public Double getStarRating() { return null; }
        public void destroy() { }
    }

    private static void preloadSlots(boolean loaded) {
        // A fresh list each call keeps the slots of the loaded pass out of the unloaded pass, and
        // every slot holds an ad, so only markLoaded tells the two passes apart.
        SplashScreen.adSlots = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            CachedAd slot = new CachedAd();
            slot.setNativeAd(new HeadlineAd());
            if (loaded) {
                slot.markLoaded();
            }
            SplashScreen.adSlots.add(slot);
        }
    }

    @Test
    public void nativeSlotsShowAPreloadedAdElseKeepThePlaceholder() {
        // Connecting: MoreApps shows its ad slot but fetches no promotions file.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        for (boolean loaded : new boolean[]{true, false}) {
            preloadSlots(loaded);
            for (Class<? extends Activity> screen : new Class[]{AdvanceSettingsActivity.class, MoreApps.class}) {
                Activity shown = Robolectric.buildActivity(screen).setup().get();
                TextView headline = shown.findViewById(IdRes.adHeadline);
                // A missing headline view counts as no ad shown.
                assertEquals(loaded, headline != null && "Ad headline".equals(headline.getText().toString()));
                assertEquals(loaded ? View.GONE : View.VISIBLE, shown.findViewById(IdRes.adPlaceholder).getVisibility());
            }
        }
    }

    private static Openads openads() {
        // The Openads instance is found among the application's registered lifecycle callbacks,
        // read from Application's private list.
        List<?> callbacks = ReflectionHelpers.getField(AppHost.app(), "mActivityLifecycleCallbacks");
        for (Object callback : callbacks) {
            if (callback instanceof Openads) {
                return (Openads) callback;
            }
        }
        throw new AssertionError("MyApplication created no Openads");
    }

    /** Starts the app at its launcher activity, then sends it to the background. */
    private static void foregroundThenBackground() {
        Robolectric.buildActivity(SplashScreen.class).setup().pause().stop();
        // The 1000 ms idle outlasts ProcessLifecycleOwner's delay before it reports the app as
        // stopped.
        AppHost.idle(1000);
    }

    @Test
    public void appOpenAdIsRequestedWhenTheAppComesToTheForegroundWithConsent() {
        // Robolectric keeps ProcessLifecycleOwner between tests, with the activities of earlier
        // tests still counted as started: this process starts with none.
        Object owner = ProcessLifecycleOwner.get();
        // With the counters at zero and both sent flags true, the next started activity is seen as
        // the app coming to the foreground.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        Openads openads = openads();
        // Under the TCF keys, GDPR applies and the first character "0" withholds purpose 1, so
        // foregrounding must leave loadCallback as the same object.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        Object callback = ReflectionHelpers.getField(openads, "loadCallback");
        foregroundThenBackground();
        assertSame(callback, ReflectionHelpers.getField(openads, "loadCallback"));

        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putString("IABTCF_PurposeConsents", "1").commit();
        foregroundThenBackground();
        assertNotSame(callback, ReflectionHelpers.getField(openads, "loadCallback"));
        assertNotNull(ReflectionHelpers.getField(openads, "loadCallback"));
        assertFalse(openads.isAdAvailable());
    }

    @Test
    public void widgetUpdateSetsItsLayoutOnEveryIdAndATapOpensTheMainScreen() {
        Application app = AppHost.app();
        // The two widgets start with a stock layout, so finding widgetLayout on each id shows that
        // the update set it on every one.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app))
                .createWidgets(WatchWidget.class, android.R.layout.simple_list_item_1, 2);
        for (int id : ids) {
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
            assertEquals(IdRes.widgetLayout, widget.getId());
            widget.performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
