/*
 * Reads and writes the settings screen's modes, battery threshold, screen-off switch, schedule
 * times and their shown labels, all through four private helpers that go to FlashPrefs.store, so
 * these keys sit beside FlashPrefs' own. Each setting is a plain setter and getter pair over one
 * key, and nothing here validates or links values, so the hour and minute ints and the matching
 * label stay in step only when callers write both. FlashPrefs exposes the modes, threshold,
 * screen-off and schedule values to the services by calling these getters.
 */
package app.talbevio;

import android.content.Context;

/**
 * The flash alert settings screen's values, kept in FlashPrefs' store. The three modes start
 * checked; hours and minutes are 24-hour values, 0 until a time is picked.
 */
public final class PrefManager {

    private PrefManager() {
    }

    /**
     * The default is passed per key because the checked modes default to true while every other
     * flag defaults to false.
     */
    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return FlashPrefs.store(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        FlashPrefs.store(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Every int here defaults to 0, so an unset flash percent reads as 0.
     */
    private static int getInt(Context context, String key) {
        return FlashPrefs.store(context).getInt(key, 0);
    }

    private static void putInt(Context context, String key, int value) {
        FlashPrefs.store(context).edit().putInt(key, value).apply();
    }

    /**
     * Each mode has a touched flag stored apart from its checked flag; touched starts false while
     * checked starts true.
     */
    public static void setFirstModeTouched(Context context, boolean touched) {
        putBoolean(context, "first_mode_touched", touched);
    }

    public static boolean isFirstModeTouched(Context context) {
        return getBoolean(context, "first_mode_touched", false);
    }

    public static void setFirstModeChecked(Context context, boolean checked) {
        putBoolean(context, "first_mode_checked", checked);
    }

    /**
     * Defaults to true, so before any write the first mode counts as on; the second and third
     * modes work the same way.
     */
    public static boolean isFirstModeChecked(Context context) {
        return getBoolean(context, "first_mode_checked", true);
    }

    public static void setSecondModeTouched(Context context, boolean touched) {
        putBoolean(context, "second_mode_touched", touched);
    }

    public static boolean isSecondModeTouched(Context context) {
        return getBoolean(context, "second_mode_touched", false);
    }

    public static void setSecondModeChecked(Context context, boolean checked) {
        putBoolean(context, "second_mode_checked", checked);
    }

    public static boolean isSecondModeChecked(Context context) {
        return getBoolean(context, "second_mode_checked", true);
    }

    public static void setThirdModeTouched(Context context, boolean touched) {
        putBoolean(context, "third_mode_touched", touched);
    }

    public static boolean isThirdModeTouched(Context context) {
        return getBoolean(context, "third_mode_touched", false);
    }

    public static void setThirdModeChecked(Context context, boolean checked) {
        putBoolean(context, "third_mode_checked", checked);
    }

    public static boolean isThirdModeChecked(Context context) {
        return getBoolean(context, "third_mode_checked", true);
    }

    // Flash only while the battery is above the flash percent.
    public static void setFlashAlertSwitchStatus(Context context, boolean on) {
        putBoolean(context, "flash_alert_switch", on);
    }

    public static boolean getFlashAlertSwitchStatus(Context context) {
        return getBoolean(context, "flash_alert_switch", false);
    }

    public static void setFlashPercent(Context context, int percent) {
        putInt(context, "flash_percent", percent);
    }

    /**
     * Stored as given with no clamping; ThresholdHelper reports the battery level as 0 to 100.
     */
    public static int getFlashPercent(Context context) {
        return getInt(context, "flash_percent");
    }

    // Flash only while the screen is off.
    public static void setShakeSwitchStatus(Context context, boolean on) {
        putBoolean(context, "shake_switch", on);
    }

    /**
     * The key is named shake_switch but holds the screen-off setting, and
     * FlashPrefs.isScreenOffOnly reads it; renaming the key would lose saved values.
     */
    public static boolean getShakeSwitchStatus(Context context) {
        return getBoolean(context, "shake_switch", false);
    }

    public static void setTimeRangeSwitchStatus(Context context, boolean on) {
        putBoolean(context, "time_range_switch", on);
    }

    public static boolean getTimeRangeSwitchStatus(Context context) {
        return getBoolean(context, "time_range_switch", false);
    }

    /**
     * Hours and minutes are stored as given without range checks; picking 22:30 stores start_hour
     * 22 and start_min 30.
     */
    public static void setStartHour(Context context, int hour) {
        putInt(context, "start_hour", hour);
    }

    public static int getStartHour(Context context) {
        return getInt(context, "start_hour");
    }

    public static void setStartMin(Context context, int minute) {
        putInt(context, "start_min", minute);
    }

    public static int getStartMin(Context context) {
        return getInt(context, "start_min");
    }

    public static void setEndHour(Context context, int hour) {
        putInt(context, "end_hour", hour);
    }

    public static int getEndHour(Context context) {
        return getInt(context, "end_hour");
    }

    public static void setEndMin(Context context, int minute) {
        putInt(context, "end_min", minute);
    }

    public static int getEndMin(Context context) {
        return getInt(context, "end_min");
    }

    // The time labels as shown, e.g. "3:07 PM"; empty until a time is picked.
    public static void setDisplayStartTime(Context context, String label) {
        // The label is a separate key from the hour and minute, so it changes only when this
        // setter is called.
        FlashPrefs.store(context).edit().putString("display_start_time", label).apply();
    }

    public static String getDisplayStartTime(Context context) {
        return FlashPrefs.store(context).getString("display_start_time", "");
    }

    public static void setDisplayEndTime(Context context, String label) {
        FlashPrefs.store(context).edit().putString("display_end_time", label).apply();
    }

    public static String getDisplayEndTime(Context context) {
        return FlashPrefs.store(context).getString("display_end_time", "");
    }
}
