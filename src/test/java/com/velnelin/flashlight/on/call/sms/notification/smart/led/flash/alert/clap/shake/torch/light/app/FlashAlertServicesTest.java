/*
 * Runs the notification listener and the call service against shadow camera, audio, power and
 * battery state, counting torch turn-ons in flashes. setUp takes the app through launch,
 * permission grant and service start, so every test begins with the service on and the stored
 * defaults in place. notify and assertFlashes drive the two alert paths and idle 30000 ms, so no
 * blinking runs into the next check. Each gate test changes one setting on the settings screen or
 * the call tab, then checks both paths blocked or let through.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.talbevio.FlashPrefs;
import app.talbevio.IdRes;

/**
 * Flash on notification and on incoming call, behind the gates of the settings screen. The app is
 * started first, as a user does, so the control screen stores its blink duration and count.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashAlertServicesTest {
    private static final String SMS_APP = "com.example.sms";
    private static final String CHAT_APP = "com.example.chat";
    /**
     * Captured when the instance is built, before any test sets a default zone, so tearDown can
     * put the runner's zone back.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private int flashes;
    private MainActivity main;
    private FlashlightNotificationListenerService listener;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
        AppHost.enableListenerAccess();
        // Setting this default is what lets SMS_APP notifications flash without being selected.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        AppHost.cameraManager().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                flashes += enabled ? 1 : 0;
            }
        }, null);
        main = AppHost.launchToMain().get();
        // The user grants the permissions, which stores the defaults once, and turns the service
        // on, which shows the stored switches.
        View flashButton = FlashAlertScreensTest.callPage(main).findViewById(IdRes.flashButton);
        flashButton.performClick();
        AppHost.answerPermissionPrompt(main, true);
        flashButton.performClick();
        listener = Robolectric.buildService(FlashlightNotificationListenerService.class).create().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /** Posts a notification of the package; the flashes it gave once the blinking has ended. */
    private int notify(String packageName) {
        int before = flashes;
        // Only the package name varies between posts; id, uid, user and time are fixed.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, new Notification(), Process.myUserHandle(), null, 0));
        AppHost.idle(30000);
        return flashes - before;
    }

    /** Whether the SMS app's notification and an incoming call each flash the torch. */
    private void assertFlashes(boolean expected) {
        assertEquals(expected, notify(SMS_APP) > 0);
        int before = flashes;
        ServiceController<FlashlightServiceCall> call = Robolectric.buildService(FlashlightServiceCall.class,
                new Intent("turn_on")).create().startCommand(0, 1);
        // Read with no idle, so only a torch lit at once by turn_on counts.
        assertEquals(expected, flashes > before);
        // turn_off and 30000 ms of idling end the call blinking, so none of its turn-ons reach the
        // next check's count.
        call.withIntent(new Intent("turn_off")).startCommand(0, 2);
        AppHost.idle(30000);
    }

    private AdvanceSettingsActivity openSettings() throws ClassNotFoundException {
        FlashAlertScreensTest.callPage(main).findViewById(IdRes.settingsCard).performClick();
        return AppHost.<AdvanceSettingsActivity>follow(main).get();
    }

    @Test
    public void notificationOfSelectedOrSmsAppFlashesTheCount() {
        ((SeekBar) FlashAlertScreensTest.callPage(main).findViewById(IdRes.repeatSeekBar)).setProgress(3);
        FlashPrefs.setSelectedApps(main, Collections.singletonList(CHAT_APP));
        // With count 3 each flashing notification gives exactly 3 turn-ons; a package neither
        // selected nor the SMS app gives none.
        assertEquals(3, notify(CHAT_APP));
        assertEquals(3, notify(SMS_APP));
        assertEquals(0, notify("com.example.other"));
    }

    @Test
    public void ringingCallBlinksUntilTheCallEnds() {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        shadowOf(AppHost.app()).clearStartedServices();
        // The app answers the broadcast by starting the call service with action turn_on; the test
        // then starts that service itself from the captured intent.
        main.sendBroadcast(ringing);
        AppHost.idle(10);
        Intent turnOn = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("turn_on", turnOn.getAction());
        ServiceController<FlashlightServiceCall> call =
                Robolectric.buildService(FlashlightServiceCall.class, turnOn).create().startCommand(0, 1);
        assertTrue(AppHost.torchOn());
        // The blink period is the stored duration, 2000 ms, over the count, 1.
        AppHost.idle(8100);
        // Each on and each off phase lasts 2000 ms, so the torch goes on at 0, 4000 and 8000 ms:
        // three turn-ons by 8100.
        assertEquals(3, flashes);

        main.sendBroadcast(ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        AppHost.idle(10);
        Intent turnOff = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("turn_off", turnOff.getAction());
        // turn_off puts the torch out at once, and no turn-on follows in the next 30000 ms.
        call.withIntent(turnOff).startCommand(0, 2);
        assertFalse(AppHost.torchOn());
        AppHost.idle(30000);
        assertEquals(3, flashes);
    }

    @Test
    public void aNewRingReplacesTheBlinkingAndAGatedOneAfterTheEndStartsNothing() {
        ServiceController<FlashlightServiceCall> call = Robolectric.buildService(FlashlightServiceCall.class,
                new Intent("turn_on")).create().startCommand(0, 1);
        // A second turn_on in the dark half of the 2000 ms period starts the period anew.
        AppHost.idle(2500);
        // The torch was lit 0 to 2000 and dark from 2000; the turn_on at 2500 lights it at once.
        call.withIntent(new Intent("turn_on")).startCommand(0, 2);
        assertTrue(AppHost.torchOn());
        AppHost.idle(1999);
        assertTrue("one blinking, not two", AppHost.torchOn());
        AppHost.idle(1);
        // It goes out at 4500, a full 2000 ms after the new start, where the first period would
        // still have it lit from 4000.
        assertFalse(AppHost.torchOn());

        // The call ends; a ring right after it, with the call switch off, lights nothing.
        FlashAlertScreensTest.callPage(main).findViewById(IdRes.serviceSwitch).performClick();
        int before = flashes;
        call.withIntent(new Intent("turn_off")).startCommand(0, 3);
        call.withIntent(new Intent("turn_on")).startCommand(0, 4);
        AppHost.idle(30000);
        assertEquals(before, flashes);
    }

    @Test
    public void ringerModeMustMatchACheckedMode() throws Exception {
        AdvanceSettingsActivity settings = openSettings();
        // With normal unchecked, the starting ringer mode no longer matches a checked mode, so
        // nothing flashes until vibrate is set.
        settings.findViewById(IdRes.firstModeRow).performClick();
        AudioManager audio = main.getSystemService(AudioManager.class);
        assertFlashes(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFlashes(true);
        // Unchecking vibrate leaves only silent checked: vibrate stops flashing, silent flashes.
        settings.findViewById(IdRes.secondModeRow).performClick();
        assertFlashes(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFlashes(true);
    }

    @Test
    public void screenOffOnlyFlashesOnlyWhileTheScreenIsOff() throws Exception {
        PowerManager power = main.getSystemService(PowerManager.class);
        shadowOf(power).setIsInteractive(true);
        assertFlashes(true);
        openSettings().findViewById(IdRes.switch2).performClick();
        assertFlashes(false);
        shadowOf(power).setIsInteractive(false);
        assertFlashes(true);
    }

    @Test
    public void scheduleLetsFlashesThroughOnlyOutsideTheTimeRange() throws Exception {
        // A time zone in which it is now 12:00, so the ranges below hold at any time of day.
        int utcMillis = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() * 1000;
        TimeZone.setDefault(new SimpleTimeZone(12 * 3600 * 1000 - utcMillis, "Noon"));
        AdvanceSettingsActivity settings = openSettings();
        settings.findViewById(IdRes.timeRangeSwitch).performClick();
        FlashAlertScreensTest.pickTime(settings, IdRes.startTimeTextView, 10, 30);
        FlashAlertScreensTest.pickTime(settings, IdRes.endTimeTextView, 13, 30);
        // Flashes pass only outside the range: 10:30 to 13:30 holds noon, so nothing flashes,
        // while 12:30 to 13:30 leaves noon out.
        assertFlashes(false);
        FlashAlertScreensTest.pickTime(settings, IdRes.startTimeTextView, 12, 30);
        assertFlashes(true);
        // Ranges over midnight: now after their start, now before their end, now in neither.
        FlashAlertScreensTest.pickTime(settings, IdRes.startTimeTextView, 11, 30);
        FlashAlertScreensTest.pickTime(settings, IdRes.endTimeTextView, 0, 30);
        // 11:30 to 00:30 holds noon because noon is after its start.
        assertFlashes(false);
        FlashAlertScreensTest.pickTime(settings, IdRes.startTimeTextView, 13, 30);
        FlashAlertScreensTest.pickTime(settings, IdRes.endTimeTextView, 12, 30);
        // 13:30 to 12:30 holds noon because noon is before its end.
        assertFlashes(false);
        FlashAlertScreensTest.pickTime(settings, IdRes.endTimeTextView, 11, 30);
        // 13:30 to 11:30 leaves noon out, so it flashes.
        assertFlashes(true);
    }

    @Test
    public void batteryMustBeStrictlyAboveThePercent() throws Exception {
        BatteryManager battery = main.getSystemService(BatteryManager.class);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        AdvanceSettingsActivity settings = openSettings();
        settings.findViewById(IdRes.switch1).performClick();
        SeekBar percent = settings.findViewById(IdRes.seekBar);
        // At a level of 50, a threshold of 50 blocks and 49 lets through.
        percent.setProgress(50);
        assertFlashes(false);
        percent.setProgress(49);
        assertFlashes(true);
    }

    @Test
    public void appSwitchGatesSelectedAppsAndSmsSwitchGatesTheSmsApp() {
        FlashPrefs.setSelectedApps(main, Collections.singletonList(CHAT_APP));
        // flashSwitch off blocks the selected chat app but not the SMS app, which only
        // notificationSwitch gates; counts are 1, the stored default count.
        FlashAlertScreensTest.callPage(main).findViewById(IdRes.flashSwitch).performClick();
        assertEquals(0, notify(CHAT_APP));
        assertEquals(1, notify(SMS_APP));
        FlashAlertScreensTest.callPage(main).findViewById(IdRes.notificationSwitch).performClick();
        assertEquals(0, notify(SMS_APP));
        // flashSwitch back on lets the chat app flash again while the SMS app stays blocked.
        FlashAlertScreensTest.callPage(main).findViewById(IdRes.flashSwitch).performClick();
        assertEquals(1, notify(CHAT_APP));
        assertEquals(0, notify(SMS_APP));
    }
}
