/*
 * Robolectric tests drive the flashlight page of the main screen through its cards, its power
 * button and its rating bar, and through the screen-light, shake and clap screens it opens,
 * checking AppHost.torchOn after each step. Every test calls showTab first, which fills
 * mainScreen, main, pager and tab; the click, shown and star helpers read tab and would throw a
 * NullPointerException before that. Time moves only when a test idles or steps the paused main
 * looper, so blink, strobe and SOS timings can be pinned to the millisecond. Permissions and
 * listener access are set through AppHost and the application shadow before the page is shown or
 * shown again.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import app.talbevio.FlashlightFragment;
import app.talbevio.IdRes;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTabTest {
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private ViewPager2 pager;
    /**
     * Root view of the attached FlashlightFragment, found by showTab; null until then.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one starts from AppHost.reset and then registers a camera
        // and starts the process lifecycle, all before showTab launches any activity.
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
    }

    /** From the launcher to the flashlight tab, with everything the tab needs granted or not. */
    private void showTab(boolean granted) throws Exception {
        // With granted false nothing is granted, so the permission panel shows instead of the main
        // layout.
        if (granted) {
            AppHost.grantAll();
            AppHost.enableListenerAccess();
        }
        mainScreen = AppHost.launchToMain();
        main = mainScreen.get();
        pager = main.findViewById(IdRes.view_pager);
        // Page 1 is the flashlight page and page 0 is the call page; passing false switches
        // without a scroll animation, and the 100 ms idle lets the fragment attach its view.
        pager.setCurrentItem(1, false);
        AppHost.idle(100);
        // If several FlashlightFragment instances are attached the last one wins; if none is, tab
        // keeps its earlier value.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof FlashlightFragment) {
                tab = page.getView();
            }
        }
    }

    private void click(int id) {
        tab.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return tab.findViewById(id).isShown();
    }

    /**
     * Runs queued main-thread tasks one by one until the torch is lit (or dark), at most the given
     * number: the strobe reposts itself, so idle() would never end.
     */
    private static void step(int tasks, boolean lit) {
        // The loop stops as soon as torchOn equals lit, so at most tasks tasks run; for example
        // step(20, true) on a strobe that lights on its third task runs three tasks and returns.
        for (int i = 0; i < tasks && AppHost.torchOn() != lit; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static int queuedTasks() {
        // Size of the paused main queue; a second tap must leave it unchanged, showing that no
        // extra self-posting loop was queued.
        return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    @Test
    public void permissionPanelUntilAllIsGrantedAndItsButtonReturnsToTheCallTab() throws Exception {
        showTab(false);
        assertTrue(shown(IdRes.permissionLayout));
        assertFalse(shown(IdRes.mainLayout));
        // The panel's back button sends the pager to page 0; the 500 ms idle lets that page change
        // run before the check.
        click(IdRes.backButton);
        AppHost.idle(500);
        assertEquals(0, pager.getCurrentItem());

        AppHost.grantAll();
        pager.setCurrentItem(1, false);
        AppHost.idle(100);
        // Runtime grants alone do not let the main layout show while listener access is off.
        assertTrue("listener access is still off", shown(IdRes.permissionLayout));

        AppHost.enableListenerAccess();
        // Leaving the page and coming back makes the page check its grants again.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        AppHost.idle(100);
        assertTrue(shown(IdRes.mainLayout));
        assertFalse(shown(IdRes.permissionLayout));

        // Before SDK 33 there is no notification permission to grant.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // SDK_INT is patched through reflection to take the path of a system below 33 with
        // notification permission denied; the finally block puts the real value back so later
        // tests do not see 32.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            pager.setCurrentItem(0, false);
            pager.setCurrentItem(1, false);
            AppHost.idle(100);
            assertTrue(shown(IdRes.mainLayout));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cardsDriveTheTorchAndLeavingTheTabTurnsItOff() throws Exception {
        showTab(true);
        click(IdRes.torchCard);
        assertTrue(shown(IdRes.torchLayout));
        // The torch card blinks 500 ms on and 500 ms off; idling 499 and then 1 ms pins the switch
        // exactly at 500 ms.
        assertTrue(AppHost.torchOn());
        AppHost.idle(499);
        assertTrue(AppHost.torchOn());
        AppHost.idle(1);
        assertFalse("500 ms on, then off", AppHost.torchOn());
        AppHost.idle(500);
        assertTrue("500 ms off, then on", AppHost.torchOn());
        // Tapped again, the card starts the blinking anew.
        AppHost.idle(250);
        click(IdRes.torchCard);
        assertTrue(AppHost.torchOn());
        AppHost.idle(499);
        assertTrue("one blink loop", AppHost.torchOn());
        AppHost.idle(1);
        assertFalse(AppHost.torchOn());

        click(IdRes.flashlightCard);
        assertTrue(shown(IdRes.flashlightLayout));
        assertFalse(shown(IdRes.torchLayout));
        // The strobe reposts itself, so idle would never return; step runs single tasks until it
        // is lit.
        step(20, true);
        assertTrue(AppHost.torchOn());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("stays lit", AppHost.torchOn());
        // A second tap on the flashlight card must leave the queue size unchanged, so only one
        // strobe loop is live.
        int queued = queuedTasks();
        click(IdRes.flashlightCard);
        assertEquals("one strobe loop", queued, queuedTasks());

        // Leaving the page darkens the torch at once, and a 3000 ms idle shows nothing relights it
        // afterwards.
        pager.setCurrentItem(0, false);
        assertFalse(AppHost.torchOn());
        AppHost.idle(3000);
        assertFalse(AppHost.torchOn());
    }

    @Test
    public void powerButtonStartsAndStopsTheCurrentMode() throws Exception {
        showTab(true);
        // Before any card tap the power button's mode is the flashlight (strobe).
        click(IdRes.powerButton);
        // Up to 20 single tasks are run until the strobe first lights.
        step(20, true);
        assertTrue(AppHost.torchOn());
        click(IdRes.powerButton);
        assertFalse(AppHost.torchOn());
        AppHost.idle(1000);
        assertFalse(AppHost.torchOn());

        // A card tap starts its mode, so the next press stops it and the one after starts it.
        click(IdRes.torchCard);
        // The card tap already started the blink, so this first press stops it and the 1000 ms
        // idle shows it stays off.
        click(IdRes.powerButton);
        AppHost.idle(1000);
        assertFalse(AppHost.torchOn());
        click(IdRes.powerButton);
        assertTrue(AppHost.torchOn());
        AppHost.idle(500);
        assertFalse("blinking again", AppHost.torchOn());

        click(IdRes.sosCard);
        assertTrue(AppHost.torchOn());
        click(IdRes.powerButton);
        // The idle spans many 300 ms SOS steps, showing the stop holds.
        AppHost.idle(3300);
        assertFalse(AppHost.torchOn());
        click(IdRes.powerButton);
        assertTrue(AppHost.torchOn());

        // After leaving and coming back, the power button runs the torch blink alone.
        click(IdRes.torchCard);
        // A full pause, stop, restart, start and resume cycle of the main activity before pressing
        // power again.
        mainScreen.pause().stop().restart().start().resume();
        click(IdRes.powerButton);
        assertTrue(AppHost.torchOn());
        // Running up to 20 tasks must reach dark, confirming the blink runs with no strobe keeping
        // the torch lit.
        step(20, false);
        assertFalse("no strobe beside it", AppHost.torchOn());
    }

    @Test
    public void sosLightsDotsForOneStepDashesForThreeAndDarkensGaps() throws Exception {
        showTab(true);
        click(IdRes.sosCard);
        assertTrue(shown(IdRes.sosLayout));
        // One sample in the middle of each 300 ms step: "··· --- ··· ", then the pattern again.
        StringBuilder lit = new StringBuilder();
        // Starting 150 ms in puts each sample in the middle of a 300 ms step, away from on/off
        // edges.
        AppHost.idle(150);
        for (int i = 0; i < 30; i++) {
            lit.append(AppHost.torchOn() ? '1' : '0');
            AppHost.idle(300);
        }
        // Each dot is one lit step and one dark step ("10"), each dash three lit and one dark
        // ("1110"), and an extra dark step ends each letter; 6+1+12+1+6+1 = 27 samples cover one
        // SOS, and the last 3 start the next.
        assertEquals("101010" + "0" + "111011101110" + "0" + "101010" + "0" + "101", lit.toString());
    }

    @Test
    public void grantedCameraResumesTheModeThatAskedForIt() throws Exception {
        showTab(true);
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA);

        // A denial starts nothing and offers the app's settings.
        click(IdRes.flashlightCard);
        // answerPermissionPrompt returns the permissions the pending prompt asked for and answers
        // it, here with a denial.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, AppHost.answerPermissionPrompt(main, false));
        step(20, true);
        assertFalse(AppHost.torchOn());
        // After the denial the latest dialog is the one offering the app's settings.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(settings.findViewById(IdRes.settingsButton).isShown());
        settings.findViewById(IdRes.cancelButton).performClick();

        click(IdRes.torchCard);
        assertFalse(AppHost.torchOn());
        // The system's prompt covers the screen while it asks.
        mainScreen.pause();
        AppHost.answerPermissionPrompt(main, true);
        mainScreen.resume();
        assertTrue(shown(IdRes.torchLayout));
        assertTrue(AppHost.torchOn());
        AppHost.idle(500);
        assertFalse("blinking", AppHost.torchOn());

        // The clap card asks for the camera and the microphone, then opens the clap screen.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(IdRes.clapCard);
        // The clap card requests the camera and then the microphone, in that order, and after the
        // grant starts FlashOnClapActivity.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, AppHost.answerPermissionPrompt(main, true));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FlashOnClapActivity.class.getName(), next.getComponent().getClassName());
    }

    private void star(int n) {
        ((ViewGroup) tab.findViewById(IdRes.ratingBar)).getChildAt(n - 1).performClick();
    }

    @Test
    public void feedbackDialogForThreeStarsClosesOnCancelAndOnSubmit() throws Exception {
        showTab(true);
        // Three stars leads to the feedback dialog on the rate tap rather than the listing.
        star(3);
        click(IdRes.rateLayout);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.findViewById(IdRes.cancelFeedbackText).performClick();
        // The 1000 ms idle lets the dismissal run before isShowing is checked.
        AppHost.idle(1000);
        assertFalse(feedback.isShowing());

        click(IdRes.rateLayout);
        feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        feedback.findViewById(IdRes.submitFeedbackCard).performClick();
        AppHost.idle(1000);
        assertFalse(feedback.isShowing());
    }

    @Test
    public void ratingOfNoStarsToastsOneStarAsksFeedbackAndFourOrFiveOpenTheListing() throws Exception {
        showTab(true);
        String listing = "details?id=" + AppHost.app().getPackageName();
        click(IdRes.rateLayout);
        // The toast uses a custom view whose first child holds the hint text.
        TextView hint = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("Please select a rating first", hint.getText().toString());

        star(1);
        click(IdRes.rateLayout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        star(5);
        click(IdRes.rateLayout);
        // Five stars starts a view intent on the market: listing of this package.
        assertEquals("market://" + listing, shadowOf(main).getNextStartedActivity().getDataString());

        // No store app: only a browser takes the listing.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + listing));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(AppHost.app()).checkActivities(true);
        star(4);
        click(IdRes.rateLayout);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenLightSetsBrightnessPaintsTheColourAndSwapsPanels() throws Exception {
        showTab(true);
        click(IdRes.screenLightCard);
        ScreenLightActivity light = AppHost.<ScreenLightActivity>follow(main).get();
        // The screen-light activity opens at brightness 250 out of 255.
        assertEquals(250 / 255f, light.getWindow().getAttributes().screenBrightness, 0.001f);
        light.findViewById(IdRes.colorIcon).performClick();
        assertTrue(light.findViewById(IdRes.brightnessLayout).isShown());
        assertFalse(light.findViewById(IdRes.colorPickerCard).isShown());
        ((SeekBar) light.findViewById(IdRes.brightnessBar)).setProgress(51);
        assertEquals(0.2f, light.getWindow().getAttributes().screenBrightness, 0.001f);

        // Tapping the brightness panel hides it and shows the colour picker in its place.
        light.findViewById(IdRes.brightnessLayout).performClick();
        assertFalse(light.findViewById(IdRes.brightnessLayout).isShown());
        ColorSeekBar colors = light.findViewById(IdRes.colorSeekBar);
        assertTrue(colors.isShown());
        // Touches at the left edge, one seventh of the width and the right edge must paint white,
        // red and black in turn.
        float[] at = {0, colors.getWidth() / 7f, colors.getWidth()};
        int[] painted = {Color.WHITE, Color.RED, Color.BLACK};
        for (int i = 0; i < at.length; i++) {
            colors.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[i], 5, 0));
            assertEquals(painted[i], ((ColorDrawable) light.findViewById(IdRes.colorLayout).getBackground()).getColor());
        }
    }

    /**
     * Sends one accelerometer event with x and y at 0 and only z set, to every listener on the
     * shadow sensor manager.
     */
    private static void move(SensorManager sensors, Sensor accelerometer, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
    }

    @Test
    public void shakeSwitchesTheTorchOnAndTheNextShakeOff() throws Exception {
        SensorManager sensors = AppHost.app().getSystemService(SensorManager.class);
        // The accelerometer is added before showTab so it already exists when the shake screen
        // asks for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        showTab(true);
        click(IdRes.shakeCard);
        ActivityController<FlashOnShakeActivity> shake = AppHost.follow(main);
        move(sensors, accelerometer, 30);
        assertTrue(AppHost.torchOn());
        // A second strong reading right after the first counts as the same shake and changes
        // nothing.
        move(sensors, accelerometer, 30);
        assertTrue("the same shake", AppHost.torchOn());
        AppHost.idle(600);
        // 9.81 is gravity on a phone lying still; it must not toggle the torch.
        move(sensors, accelerometer, 9.81f);
        assertTrue("a phone at rest", AppHost.torchOn());
        move(sensors, accelerometer, 30);
        assertFalse(AppHost.torchOn());
        AppHost.idle(600);
        move(sensors, accelerometer, 30);
        assertTrue(AppHost.torchOn());
        // Pausing the shake screen turns the torch off and unregisters its sensor listener.
        shake.pause();
        assertFalse(AppHost.torchOn());
        assertFalse(shadowOf(sensors).hasListener(shake.get()));
    }

    /** Hands the microphone one buffer with the given peak, then waits until it is taken in. */
    private static void hear(SynchronousQueue<Short> peaks, int peak) throws InterruptedException {
        // SynchronousQueue.offer returns only once the reader polls the value, so this waits until
        // the microphone reads the peak buffer.
        assertTrue(peaks.offer((short) peak, 5, TimeUnit.SECONDS));
        // The listener takes the next buffer only after it has handled this one.
        assertTrue(peaks.offer((short) 0, 5, TimeUnit.SECONDS));
        // Runs whatever the listener posted to the main thread while handling the peak.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clapSwitchesTheTorchOnAndTheNextClapOff() throws Exception {
        SynchronousQueue<Short> peaks = new SynchronousQueue<>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // Waits at most 20 ms for a peak; with none, zero samples are reported read.
                    Short peak = peaks.poll(20, TimeUnit.MILLISECONDS);
                    if (peak == null) {
                        return 0;
                    }
                    // The whole requested range is zeroed and only its middle sample carries the
                    // peak, so the buffer's largest magnitude is exactly the given value.
                    Arrays.fill(data, offset, offset + size, (short) 0);
                    data[offset + size / 2] = peak;
                    return size;
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        });
        showTab(true);
        click(IdRes.clapCard);
        ActivityController<FlashOnClapActivity> clap = AppHost.follow(main);
        hear(peaks, 30000);
        assertTrue(AppHost.torchOn());
        hear(peaks, -30000);
        // A negative peak right after the first clap is still the same clap and changes nothing.
        assertTrue("the same clap", AppHost.torchOn());
        AppHost.idle(600);
        // A peak of 8000 is below the clap level, like speech, and changes nothing.
        hear(peaks, 8000);
        assertTrue("talk is no clap", AppHost.torchOn());
        // After 600 ms a -30000 peak counts as a new clap, so a negative peak is judged by its
        // size.
        hear(peaks, -30000);
        assertFalse(AppHost.torchOn());
        AppHost.idle(600);
        hear(peaks, 30000);
        assertTrue(AppHost.torchOn());
        // Pausing the clap screen turns the torch off.
        clap.pause();
        assertFalse(AppHost.torchOn());
    }
}
