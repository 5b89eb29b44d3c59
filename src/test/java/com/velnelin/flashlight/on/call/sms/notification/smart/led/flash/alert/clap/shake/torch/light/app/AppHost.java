package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part under Robolectric: the device's torch (a registered camera), the process
 * lifecycle start-up entry, permissions, listener access, and starting the app as the launcher
 * does. Robolectric keeps static fields between tests, so reset() clears the app's singletons.
 */
final class AppHost {
    static final String CAMERA_ID = "0";
    static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the singletons and shared statics that a previous test left behind. */
    static void reset() throws ReflectiveOperationException {
        for (String name : new String[]{"consent.ConsentManager", "consent.ConsentPrefs"}) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SplashScreen.timeoutReached = false;
        SplashScreen.adsLoadedCount = 0;
        SplashScreen.interstitialAd = null;
        SplashScreen.adSlots = null;
        SplashScreen.extraLoadedNativeAds.clear();
        // The promotions file is fetched from the internet, which tests don't reach: downloads
        // run only where a test serves the file itself.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // MyApplication is created before reset() and still holds the ConsentManager of an
        // earlier test's application: hand it this test's one, so consent is read from this
        // test's store.
        Field manager = app().getClass().getDeclaredField("consentManager");
        manager.setAccessible(true);
        manager.set(app(), consent.ConsentManager.getInstance(app()));
    }

    /** Registers the device's camera with a flash; the app takes getCameraIdList()[0]. */
    static void registerCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager()).addCamera(CAMERA_ID, characteristics);
        try {
            cameraManager().setTorchMode(CAMERA_ID, false);
        } catch (CameraAccessException e) {
            throw new AssertionError(e);
        }
    }

    static CameraManager cameraManager() {
        return app().getSystemService(CameraManager.class);
    }

    static boolean torchOn() {
        return shadowOf(cameraManager()).getTorchMode(CAMERA_ID);
    }

    /** ProcessLifecycleOwner's start-up entry: Robolectric installs no provider of the manifest. */
    static void startProcessLifecycle() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    static void enableListenerAccess() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + FlashlightNotificationListenerService.class.getName());
    }

    /**
     * Answers the permission prompt the activity opened last, as the system does, granting or
     * denying all it asked for; returns the names asked for.
     */
    static String[] answerPermissionPrompt(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity as the launcher does, then lets the splash finish. */
    static ActivityController<SplashScreen> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashScreen.class);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        idle(6000);
        return splash;
    }

    /** Starts the activity that the given one started last, and shows it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle(100);
        return controller;
    }

    /** From the launcher to the main screen, with the pager's pages created. */
    static ActivityController<MainActivity> launchToMain() throws ClassNotFoundException {
        ActivityController<SplashScreen> splash = launch();
        return follow(splash.get());
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
