/*
 * Robolectric tests serve JSON and an icon from a local HttpServer and point MainActivity.promoUrl
 * and MoreApps.adsUrl at it before each activity's setup. They then check the saved promotions
 * file, the static MainActivity.playStoreLink, the more-apps screen and the two exit screens.
 * setUp clears the static links and exit step counters, which outlive each activity, and makes
 * AsyncTask work run on the calling thread; tearDown stops the server and Glide. The served map
 * can be changed between activity starts to model empty, missing or linkless downloads.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.exit_adds.ExitAddsActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.exit_adds.Exit_activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.talbevio.ColorRes;
import app.talbevio.IdRes;
import app.talbevio.StringRes;

/** The promotions file (MainActivity), the more-apps screen and the two exit screens. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * The server's threads read this map while the test thread writes it, hence a concurrent map.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        MainActivity.playStoreLink = null;
        MoreApps.storeLink = null;
        ExitAddsActivity.firstExitStep = ExitAddsActivity.secondExitStep = ExitAddsActivity.thirdExitStep = 0;
        // Downloads run at once on the calling thread; their results are still posted to the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 asks for any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A missing path answers 404; a length of -1 means no body, used both for 404 and for
            // an empty 200, so "" is served as 200 with no content.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Glide.tearDown();
    }

    private void serve(String path, String text) {
        served.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private String ad(String number, String name) {
        return "{\"app_number\": \"" + number + "\", \"app_name\": \"" + name + "\", "
                + "\"app_icon_link\": \"" + base + "/icon.png\", \"app_play_store_link\": \"market://details?id=" + name + "\"}";
    }

    private MainActivity startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppHost.app(), MainActivity.class));
        // promoUrl is set before setup so the download started while creating the activity uses
        // the local server.
        c.get().promoUrl = base + "/promo";
        c.setup();
        AppHost.idle(100);
        return c.get();
    }

    private static String promoFile(MainActivity main) throws Exception {
        return new String(Files.readAllBytes(new File(main.promoFilePath).toPath()), StandardCharsets.UTF_8);
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * A null active network makes the app see no connection.
     */
    private static void goOffline() {
        shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void promotionsDownloadIsSavedAndLastStoreLinkTaken() throws Exception {
        String promo = "{\"Playstorename\": [{\"app_play_store_link\": \"market://first\"}, "
                + "{\"app_play_store_link\": \"market://last\"}]}";
        serve("/promo", promo);

        MainActivity main = startMain();

        assertTrue(main.promoFilePath.endsWith("/files/.SampleApp/pramotionaladds.txt"));
        assertEquals(promo, promoFile(main));
        assertEquals("market://last", MainActivity.playStoreLink);
    }

    @Test
    public void emptyFailedOrLinklessDownloadsKeepTheLink() throws Exception {
        String promo = "{\"Playstorename\": [{\"app_play_store_link\": \"market://old\"}]}";
        serve("/promo", promo);
        startMain();

        // An empty body and a 404 both leave the earlier file and link in place.
        serve("/promo", "");
        assertEquals(promo, promoFile(startMain()));
        served.clear();
        assertEquals(promo, promoFile(startMain()));
        assertEquals("market://old", MainActivity.playStoreLink);

        // A file without "Playstorename" is saved, and the link stays as it was.
        serve("/promo", "{\"all_ads\": []}");
        assertEquals("{\"all_ads\": []}", promoFile(startMain()));
        assertEquals("market://old", MainActivity.playStoreLink);
    }

    @Test
    public void moreAppsSharesRatesOpensFetchedLinkAndGoesBack() throws Exception {
        MainActivity main = startMain();
        main.findViewById(IdRes.more_apps_button).performClick();
        // MoreApps is built from the intent the main screen started; adsUrl is set before setup
        // for the same reason as promoUrl.
        ActivityController<MoreApps> c = Robolectric.buildActivity(MoreApps.class, next(main));
        c.get().adsUrl = base + "/ads";
        serve("/ads", "{\"Playstorename\": [{\"app_play_store_link\": \"market://dev?id=Studio\"}]}");
        MoreApps more = c.setup().get();
        AppHost.idle(100);

        more.findViewById(IdRes.shareButton).performClick();
        Intent chooser = next(more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(more.getString(StringRes.shareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(more.getString(StringRes.shareMessage) + " " + more.getString(StringRes.shareUrl),
                share.getStringExtra(Intent.EXTRA_TEXT));

        String id = more.getPackageName();
        more.findViewById(IdRes.rateButton).performClick();
        assertEquals(Uri.parse("market://details?id=" + id), next(more).getData());
        // Without a store app the web listing opens, here in a browser that handles it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(more.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, the market: intent does not resolve and fails, so the https
        // listing that resolves to the registered browser is started.
        shadowOf(AppHost.app()).checkActivities(true);
        more.findViewById(IdRes.rateButton).performClick();
        assertEquals(web.getData(), next(more).getData());
        // Turned off again so later starts are recorded without needing to resolve.
        shadowOf(AppHost.app()).checkActivities(false);

        more.findViewById(IdRes.moreAppsButton).performClick();
        // The more-apps button opens the link fetched from /ads.
        Intent store = next(more);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://dev?id=Studio"), store.getData());
        // With no app for the store link, the tap opens nothing and the screen stays.
        shadowOf(AppHost.app()).checkActivities(true);
        more.findViewById(IdRes.moreAppsButton).performClick();
        assertNull(next(more));
        shadowOf(AppHost.app()).checkActivities(false);

        // Offline, the button starts nothing and shows a toast instead.
        goOffline();
        more.findViewById(IdRes.moreAppsButton).performClick();
        assertNull(next(more));
        assertEquals("No Internet Connecion ", ShadowToast.getTextOfLatestToast());

        more.findViewById(IdRes.backLayout).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void backWithoutFileOrOfflineOpensPlainExitWhereBackFinishesMainAndCloseReturns() throws Exception {
        MainActivity withoutFile = startMain();
        // Nothing was served at /promo, so no file exists and back starts Exit_activity for a
        // result.
        withoutFile.onBackPressed();
        Intent plainExit = shadowOf(withoutFile).getNextStartedActivityForResult().intent;
        assertEquals(Exit_activity.class.getName(), plainExit.getComponent().getClassName());
        Exit_activity backed = Robolectric.buildActivity(Exit_activity.class, plainExit).setup().get();
        backed.onBackPressed();
        // The result code Exit_activity set when backed out of is delivered to the main screen,
        // which then finishes.
        shadowOf(withoutFile).receiveResult(plainExit, shadowOf(backed).getResultCode(), null);
        assertTrue(withoutFile.isFinishing());

        serve("/promo", "{\"Playstorename\": []}");
        // The first start saves the file; the second starts offline, so the file exists but
        // nothing can be fetched.
        startMain();
        goOffline();
        MainActivity offline = startMain();
        assertTrue(new File(offline.promoFilePath).exists());
        offline.onBackPressed();
        Intent exitIntent = shadowOf(offline).getNextStartedActivityForResult().intent;
        assertEquals(Exit_activity.class.getName(), exitIntent.getComponent().getClassName());

        Exit_activity exit = Robolectric.buildActivity(Exit_activity.class, exitIntent).setup().get();
        exit.findViewById(IdRes.closeButton).performClick();
        AppHost.idle(1000);
        assertTrue(exit.isFinishing());
        // After the close button the result given back leaves the main screen running.
        shadowOf(offline).receiveResult(exitIntent, shadowOf(exit).getResultCode(), null);
        assertFalse(offline.isFinishing());
    }

    @Test
    public void backOnlineWithFileShowsPromotedAppsGrid() throws Exception {
        // "9" matches no app and is skipped; the grid follows the order of "app_numbers".
        serve("/promo", "{\"Playstorename\": [{\"app_play_store_link\": \"market://dev?id=Studio\"}], "
                + "\"all_ads\": [" + ad("1", "Alpha") + ", " + ad("2", "Beta") + ", " + ad("3", "Gamma") + "], "
                + "\"exit_ads\": {\"app_numbers\": \"3,9,1\"}}");
        // The icon bytes are decoded from Base64 and served at /icon.png, the path every ad entry
        // points to.
        served.put("/icon.png", Base64.getDecoder().decode(PNG));
        MainActivity main = startMain();
        // Online with a saved file, back starts ExitAddsActivity, built here from that intent.
        main.onBackPressed();
        Intent exitIntent = next(main);
        ExitAddsActivity exit = Robolectric.buildActivity(ExitAddsActivity.class, exitIntent).setup().get();
        AppHost.idle(100);

        RecyclerView grid = exit.findViewById(IdRes.exitAdsList);
        List<String> names = new ArrayList<>();
        // Collects the texts shown in the grid, in order.
        AppHost.collectTexts(grid, names);
        assertEquals(Arrays.asList("Gamma", "Alpha"), names);
        ImageView icon = grid.getChildAt(0).findViewById(IdRes.adIcon);
        // Glide loads the icon from the local server on its own threads.
        for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            AppHost.idle(10);
        }
        assertNotNull(icon.getDrawable());

        icon.performClick();
        assertEquals(Uri.parse("market://details?id=Gamma"), next(exit).getData());
        exit.findViewById(IdRes.moreAppsButton).performClick();
        assertEquals(Uri.parse("market://dev?id=Studio"), next(exit).getData());
        shadowOf(AppHost.app()).checkActivities(true);
        exit.findViewById(IdRes.moreAppsButton).performClick();
        // With checkActivities on the market: link resolves to nothing, so the tap starts no
        // activity.
        assertNull(next(exit));
        shadowOf(AppHost.app()).checkActivities(false);

        // Cancel closes the grid; the next one shows the second colour theme.
        exit.findViewById(IdRes.cancelButton).performClick();
        assertTrue(exit.isFinishing());
        // setUp zeroes the exit step counters, so this second screen in the test is the one given
        // the second-step background colour.
        ExitAddsActivity again = Robolectric.buildActivity(ExitAddsActivity.class, exitIntent).setup().get();
        AppHost.idle(100);
        assertEquals(again.getColor(ColorRes.secondStepRootBackground),
                ((ColorDrawable) again.findViewById(IdRes.exitAdsRoot).getBackground()).getColor());
    }
}
