/*
 * Checks the call tab of the main screen and the advanced settings screen through their views,
 * with FlashPrefs and Robolectric shadows as the observed results. The torch callback registered
 * in setUp counts every switch to on into flashes, which the preview check reads.
 * nextStartedAction drains started activities one at a time, so each check sees only what was
 * started since the last read. callPage and pickTime are also used by FlashAlertServicesTest. Each
 * test reopens its screen at the end to see the stored values shown again.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.talbevio.FlashPrefs;
import app.talbevio.IdRes;
import app.talbevio.TalbeVioFragment;

/** The flash alert control screen (the call tab) and the flash alert settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashAlertScreensTest {
    /**
     * Counts turn-ons only, turn-offs add 0, so one blink counts once; JUnit builds a new instance
     * per test, so it starts at 0 each time.
     */
    private int flashes;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
        AppHost.cameraManager().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                flashes += enabled ? 1 : 0;
            }
        }, null);
    }

    static View callPage(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof TalbeVioFragment) {
                return page.getView();
            }
        }
        // Fails here when no TalbeVioFragment is attached, rather than later on a null view.
        throw new AssertionError("no call tab");
    }

    private static String nextStartedAction() {
        // getNextStartedActivity removes what it returns, so repeated calls walk through starts in
        // order and null means nothing further was started.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        // Explicit intents give their short class name, such as .AppsSelectionActivity; implicit
        // ones give their action.
        return next == null ? null
                : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The 100 ms idle lets the click's effects run before the test checks the dialog or
        // started activities.
        AppHost.idle(100);
    }

    @Test
    public void flashButtonAsksForPermissionsThenListenerAccess() throws Exception {
        MainActivity main = AppHost.launchToMain().get();
        View flashButton = callPage(main).findViewById(IdRes.flashButton);

        // Denied while a rationale may be shown: the app's permission dialog.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        flashButton.performClick();
        AppHost.answerPermissionPrompt(main, false);
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, IdRes.permissionCancel);
        assertFalse(dialog.isShowing());

        // Denied with no rationale left: the open-settings dialog leads to the app's details page.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        flashButton.performClick();
        AppHost.answerPermissionPrompt(main, false);
        AppHost.idle(100);
        click(ShadowDialog.getLatestDialog(), IdRes.openSettingsButton);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", nextStartedAction());

        // Granted, listener access off: the bottom sheet leads to the listener settings.
        flashButton.performClick();
        // Listener access is never enabled in this test, which is why the granted path ends at the
        // listener sheet.
        AppHost.answerPermissionPrompt(main, true);
        AppHost.idle(100);
        click(ShadowDialog.getLatestDialog(), IdRes.listenerSettingsButton);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStartedAction());
    }

    @Test
    public void controlScreenTogglesServiceStoresBarsAndSwitchesPreviewsAndOpensCards() throws Exception {
        // Unlike the previous test, listener access is on, so after the grant the second flash
        // button tap turns the service on.
        AppHost.enableListenerAccess();
        ActivityController<MainActivity> controller = AppHost.launchToMain();
        MainActivity main = controller.get();
        View page = callPage(main);
        TextView status = page.findViewById(IdRes.statusText);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);

        // The granted permissions store the defaults once; the next tap turns the service on.
        page.findViewById(IdRes.flashButton).performClick();
        AppHost.answerPermissionPrompt(main, true);
        // Drops activities started during the grant, so the torch card check below reads only its
        // own start.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        page.findViewById(IdRes.flashButton).performClick();
        assertEquals("Flash Light Service On", status.getText().toString().trim());
        // Notification id 1 appears while the service runs and is gone once it is stopped below,
        // where the overlay also gains a foreground.
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertNull(page.findViewById(IdRes.overlayLayout1).getForeground());
        assertTrue(FlashPrefs.isServiceRunning(main));

        // Bars snap to their steps, are stored and shown again on a new screen.
        SeekBar duration = page.findViewById(IdRes.durationSeekBar);
        SeekBar count = page.findViewById(IdRes.repeatSeekBar);
        // 7100 is stored as 7000 and 1120 shows as 1000 ms, so the duration bar keeps steps of
        // 1000; that last value, 1000, is what a new screen shows at the end.
        duration.setProgress(7100);
        assertEquals(7000, FlashPrefs.getFlashDuration(main));
        duration.setProgress(1120);
        assertEquals("1000 ms", ((TextView) page.findViewById(IdRes.durationLabel)).getText().toString());
        count.setProgress(3);
        assertEquals(3, FlashPrefs.getBlinkCount(main));

        // The preview blinks the torch count times, then ends.
        page.findViewById(IdRes.previewCard).performClick();
        // The preview lights the torch at once and disables the duration bar until it ends; at
        // 1000 ms and 3 blinks it has ended within the 3000 ms waited.
        assertTrue(AppHost.torchOn());
        assertFalse(duration.isEnabled());
        AppHost.idle(3000);
        assertEquals(3, flashes);
        assertFalse(AppHost.torchOn());
        assertTrue(duration.isEnabled());

        // The torch card opens the apps screen only while the service runs and the app
        // notifications switch is on.
        page.findViewById(IdRes.torchCard).performClick();
        assertEquals(".AppsSelectionActivity", nextStartedAction());
        // Each of the three taps turns a stored switch off; the services tests show which alert
        // each switch gates.
        page.findViewById(IdRes.flashSwitch).performClick();
        page.findViewById(IdRes.serviceSwitch).performClick();
        page.findViewById(IdRes.notificationSwitch).performClick();
        assertFalse(FlashPrefs.isNotificationAlertEnabled(main));
        assertFalse(FlashPrefs.isCallAlertEnabled(main));
        assertFalse(FlashPrefs.isCustomAppEnabled(main));
        // Left and come back to, the call switch stays off, and a ringing call doesn't flash.
        controller.pause().stop().restart().start().resume();
        assertFalse(((CompoundButton) page.findViewById(IdRes.serviceSwitch)).isChecked());
        assertFalse(FlashPrefs.isCallAlertEnabled(main));
        // A turn_on sent straight to the call service, as a ring would send, must not light the
        // torch while the call switch is off.
        Robolectric.buildService(FlashlightServiceCall.class, new Intent("turn_on")).create().startCommand(0, 1);
        assertFalse(AppHost.torchOn());
        page.findViewById(IdRes.torchCard).performClick();
        // The app notifications switch is off now, so the card starts nothing though the service
        // still runs.
        assertNull(nextStartedAction());
        page.findViewById(IdRes.settingsCard).performClick();
        assertEquals(".AdvanceSettingsActivity", nextStartedAction());
        // Both switches go back on before the service is stopped, so the checks after it show that
        // the service state alone blocks the call flash.
        page.findViewById(IdRes.flashSwitch).performClick();
        page.findViewById(IdRes.serviceSwitch).performClick();

        page.findViewById(IdRes.flashButton).performClick();
        assertEquals("Flash Light Service Off", status.getText().toString().trim());
        assertNull(shadowOf(notifications).getNotification(1));
        assertNotNull(page.findViewById(IdRes.overlayLayout1).getForeground());
        assertFalse(FlashPrefs.isServiceRunning(main));
        assertFalse(AppHost.torchOn());
        page.findViewById(IdRes.torchCard).performClick();
        assertNull(nextStartedAction());
        // Left and come back to, the service stays off, and a ringing call doesn't flash.
        controller.pause().stop().restart().start().resume();
        assertEquals("Flash Light Service Off", status.getText().toString().trim());
        assertFalse(FlashPrefs.isServiceRunning(main));
        assertTrue(FlashPrefs.isCallAlertEnabled(main));
        Robolectric.buildService(FlashlightServiceCall.class, new Intent("turn_on")).create().startCommand(0, 1);
        assertFalse(AppHost.torchOn());

        // A fresh MainActivity reads the bars from storage: duration 1000 from the last
        // setProgress(1120), and count 3.
        View again = callPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1000, ((SeekBar) again.findViewById(IdRes.durationSeekBar)).getProgress());
        assertEquals("3", ((TextView) again.findViewById(IdRes.repeatLabel)).getText().toString());
    }

    @Test
    public void settingsScreenKeepsOneModeAndStoresEveryValue() {
        AdvanceSettingsActivity screen = Robolectric.buildActivity(AdvanceSettingsActivity.class).setup().get();
        // The modes are normal, vibrate and silent in row order, as the FlashPrefs checks below
        // show. After this row tap and the second box unchecked, the third row tap would leave no
        // mode checked, so it is refused with a toast.
        screen.findViewById(IdRes.firstModeRow).performClick();
        ((CheckBox) screen.findViewById(IdRes.secondModeCheckBox)).setChecked(false);
        assertNull(ShadowToast.getLatestToast());
        screen.findViewById(IdRes.thirdModeRow).performClick();
        assertEquals("Selection Mode Cannot be Empty", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((CheckBox) screen.findViewById(IdRes.thirdModeCheckBox)).setChecked(false);
        // Unchecking the last mode by its box is refused the same way, and the box is set back to
        // checked.
        assertEquals("Selection Mode Cannot be Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) screen.findViewById(IdRes.thirdModeCheckBox)).isChecked());
        screen.findViewById(IdRes.firstModeRow).performClick();
        // One row tap re-checks a mode unchecked by its box.
        screen.findViewById(IdRes.secondModeRow).performClick();
        assertTrue(FlashPrefs.isVibrateModeEnabled(screen));
        ((CheckBox) screen.findViewById(IdRes.secondModeCheckBox)).setChecked(false);
        assertTrue(FlashPrefs.isNormalModeEnabled(screen));
        assertFalse(FlashPrefs.isVibrateModeEnabled(screen));
        assertTrue(FlashPrefs.isSilentModeEnabled(screen));

        // switch1, switch2 and timeRangeSwitch store the battery threshold, screen-off-only and
        // schedule flags, in that order.
        screen.findViewById(IdRes.switch1).performClick();
        screen.findViewById(IdRes.switch2).performClick();
        screen.findViewById(IdRes.timeRangeSwitch).performClick();
        assertTrue(FlashPrefs.isThresholdEnabled(screen));
        assertTrue(FlashPrefs.isScreenOffOnly(screen));
        assertTrue(FlashPrefs.isScheduleEnabled(screen));
        // Times are picked in 24-hour form and shown back in 12-hour form: 15:07 as 3:07 PM and
        // 0:05 as 12:05 AM.
        pickTime(screen, IdRes.startTimeTextView, 15, 7);
        pickTime(screen, IdRes.endTimeTextView, 0, 5);
        assertEquals(15, FlashPrefs.getStartHour(screen));
        assertEquals(7, FlashPrefs.getStartMinute(screen));
        assertEquals(0, FlashPrefs.getEndHour(screen));
        assertEquals(5, FlashPrefs.getEndMinute(screen));
        ((SeekBar) screen.findViewById(IdRes.seekBar)).setProgress(40);
        assertEquals(40, FlashPrefs.getThresholdValue(screen));

        // A second activity reads every value from FlashPrefs, so each check below proves the
        // first screen stored it.
        AdvanceSettingsActivity again = Robolectric.buildActivity(AdvanceSettingsActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(IdRes.firstModeCheckBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(IdRes.secondModeCheckBox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(IdRes.thirdModeCheckBox)).isChecked());
        for (int id : new int[]{IdRes.switch1, IdRes.switch2, IdRes.timeRangeSwitch}) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        assertEquals("3:07 PM", ((TextView) again.findViewById(IdRes.startTimeTextView)).getText().toString());
        assertEquals("12:05 AM", ((TextView) again.findViewById(IdRes.endTimeTextView)).getText().toString());
        assertEquals("40%", ((TextView) again.findViewById(IdRes.percentTextView)).getText().toString());
        assertEquals(40, ((SeekBar) again.findViewById(IdRes.seekBar)).getProgress());
    }

    /** Opens the time picker of a label and sets the given 24-hour time, as the user does. */
    static void pickTime(Activity screen, int labelId, int hour, int minute) {
        screen.findViewById(labelId).performClick();
        // The cast holds only when the label's click showed a TimePickerDialog as the latest
        // dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button is pressed as a user would, then 100 ms are idled before the stored
        // time is read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }
}
