/*
 * Keeps the flash alert switches, the chosen apps and the blink settings in one private shared
 * preferences file, reading false, 0 or an empty string until something is written. Many methods
 * are second names for the same key: the service switch pair uses the call key, the notification
 * switch pair uses the SMS key and the flash switch pair uses the app key. Writes use apply, so a
 * read straight after sees the new value while the disk write happens in the background. The mode,
 * threshold, screen-off and schedule readers hold no keys of their own and forward to PrefManager,
 * which uses the same file.
 */
package app.talbevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings the flash alert control screen writes and the two flash services read. PrefManager
 * keeps the settings screen's values in the same store, and the services read those through the
 * readers here.
 */
public final class FlashPrefs {
    /**
     * PrefManager writes its keys into this same file, so a new key here must not reuse one of its
     * names, such as flash_percent.
     */
    private static final String STORE = "flash_alert_settings";
    private static final String SERVICE_RUNNING = "service_running";
    private static final String CALL_ALERT = "call_alert";
    private static final String SMS_ALERT = "sms_alert";
    private static final String APP_ALERT = "app_alert";
    private static final String DEFAULT_SMS_PACKAGE = "default_sms_package";
    private static final String SELECTED_APPS = "selected_apps";
    private static final String BLINK_DURATION = "blink_duration";
    private static final String BLINK_COUNT = "blink_count";

    private FlashPrefs() {
    }

    /**
     * Package-private so PrefManager can share the file; the platform keeps one instance per file
     * name in a process, so calling this on every access does not reload the file.
     */
    static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        store(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        store(context).edit().putInt(key, value).apply();
    }

    // The main screen's big button: the flash alert service as a whole.
    public static void setServiceRunning(Context context, boolean running) {
        putBoolean(context, SERVICE_RUNNING, running);
    }

    public static boolean isServiceRunning(Context context) {
        return store(context).getBoolean(SERVICE_RUNNING, false);
    }

    public static boolean isFlashAlertEnabled(Context context) {
        return isServiceRunning(context);
    }

    // The call switch.
    public static void setCallAlertEnabled(Context context, boolean enabled) {
        putBoolean(context, CALL_ALERT, enabled);
    }

    /**
     * Writes the call key, not SERVICE_RUNNING, so this switch and the main button are separate
     * settings.
     */
    public static void setServiceSwitchOn(Context context, boolean on) {
        setCallAlertEnabled(context, on);
    }

    public static boolean isCallAlertEnabled(Context context) {
        return store(context).getBoolean(CALL_ALERT, false);
    }

    public static boolean isServiceSwitchOn(Context context) {
        return isCallAlertEnabled(context);
    }

    // The SMS switch: notifications of the default SMS app.
    public static void setSmsAlertEnabled(Context context, boolean enabled) {
        putBoolean(context, SMS_ALERT, enabled);
    }

    public static void setNotificationSwitchOn(Context context, boolean on) {
        setSmsAlertEnabled(context, on);
    }

    /**
     * Reads the SMS key despite its name; setSmsAlertEnabled and setNotificationSwitchOn write it.
     */
    public static boolean isCustomAppEnabled(Context context) {
        return store(context).getBoolean(SMS_ALERT, false);
    }

    public static boolean isNotificationSwitchOn(Context context) {
        return isCustomAppEnabled(context);
    }

    public static void setDefaultSmsPackage(Context context, String packageName) {
        store(context).edit().putString(DEFAULT_SMS_PACKAGE, packageName).apply();
    }

    /**
     * Returns the stored default SMS package, or an empty string when none was saved, so callers
     * treat empty as no package.
     */
    public static String getCustomAppPackage(Context context) {
        return store(context).getString(DEFAULT_SMS_PACKAGE, "");
    }

    // The app notifications switch, which also gates the apps card.
    public static void setAppAlertEnabled(Context context, boolean enabled) {
        putBoolean(context, APP_ALERT, enabled);
    }

    public static void setFlashSwitchOn(Context context, boolean on) {
        setAppAlertEnabled(context, on);
    }

    /**
     * Reads the app key, the one setAppAlertEnabled and setFlashSwitchOn write.
     */
    public static boolean isNotificationAlertEnabled(Context context) {
        return store(context).getBoolean(APP_ALERT, false);
    }

    public static boolean isFlashSwitchOn(Context context) {
        return isNotificationAlertEnabled(context);
    }

    /**
     * The chosen apps' package names, in the order they were chosen. The list is a new copy, so a
     * caller may change it and save it back with setSelectedApps.
     */
    public static List<String> getSelectedApps(Context context) {
        String joined = store(context).getString(SELECTED_APPS, "");
        List<String> packages = new ArrayList<>();
        // The empty check matters because splitting an empty string yields one empty entry, so
        // without it an empty store would return [""] instead of []. A stored "a.b,c.d" gives
        // [a.b, c.d].
        if (!TextUtils.isEmpty(joined)) {
            // Arrays.asList is fixed-size, so its entries are copied into the ArrayList to let
            // callers add and remove.
            packages.addAll(Arrays.asList(joined.split(",")));
        }
        return packages;
    }

    public static List<String> getSelectedPackages(Context context) {
        return getSelectedApps(context);
    }

    public static void setSelectedApps(Context context, List<String> packages) {
        // An empty list joins to an empty string, which reads back as an empty list; duplicates
        // are stored as given.
        store(context).edit().putString(SELECTED_APPS, TextUtils.join(",", packages)).apply();
    }

    // The blink duration in ms and the blink count; 0 means not set yet.
    public static void setBlinkDuration(Context context, int durationMs) {
        putInt(context, BLINK_DURATION, durationMs);
    }

    /**
     * Returns 0 when never set, so a reader that used it directly would get a 0 ms blink.
     */
    public static int getBlinkDuration(Context context) {
        return store(context).getInt(BLINK_DURATION, 0);
    }

    public static int getFlashDuration(Context context) {
        return getBlinkDuration(context);
    }

    public static void setBlinkCount(Context context, int count) {
        putInt(context, BLINK_COUNT, count);
    }

    public static int getBlinkCount(Context context) {
        return store(context).getInt(BLINK_COUNT, 0);
    }

    // Call and SMS flash counts and speeds: stored, read by nothing yet.
    public static void setCallFlashCount(Context context, int count) {
        // These keys are string literals in each method, so reading them back needs exactly the
        // same spelling.
        putInt(context, "call_flash_count", count);
    }

    public static void setCallFlashSpeed(Context context, int speed) {
        putInt(context, "call_flash_speed", speed);
    }

    public static void setSmsFlashCount(Context context, int count) {
        putInt(context, "sms_flash_count", count);
    }

    public static void setSmsFlashSpeed(Context context, int speed) {
        putInt(context, "sms_flash_speed", speed);
    }

    // The settings screen's values (PrefManager), under the names the services read them by.
    public static boolean isNormalModeEnabled(Context context) {
        // Forwarded to PrefManager, where the three modes default to true, so a fresh install
        // reports every mode on.
        return PrefManager.isFirstModeChecked(context);
    }

    public static boolean isVibrateModeEnabled(Context context) {
        return PrefManager.isSecondModeChecked(context);
    }

    public static boolean isSilentModeEnabled(Context context) {
        return PrefManager.isThirdModeChecked(context);
    }

    /**
     * Threshold and screen-off come from PrefManager keys named flash_alert_switch and
     * shake_switch, both false by default.
     */
    public static boolean isThresholdEnabled(Context context) {
        return PrefManager.getFlashAlertSwitchStatus(context);
    }

    public static int getThresholdValue(Context context) {
        return PrefManager.getFlashPercent(context);
    }

    public static boolean isScreenOffOnly(Context context) {
        return PrefManager.getShakeSwitchStatus(context);
    }

    /**
     * Start and end hour and minute all read 0 until set, so an untouched schedule runs from 0:00
     * to 0:00.
     */
    public static boolean isScheduleEnabled(Context context) {
        return PrefManager.getTimeRangeSwitchStatus(context);
    }

    public static int getStartHour(Context context) {
        return PrefManager.getStartHour(context);
    }

    public static int getStartMinute(Context context) {
        return PrefManager.getStartMin(context);
    }

    public static int getEndHour(Context context) {
        return PrefManager.getEndHour(context);
    }

    public static int getEndMinute(Context context) {
        return PrefManager.getEndMin(context);
    }
}
