/*
 * Every field is an int layout id for inflation, and the only constructor is private, so the class
 * just holds constants. Two pairs are aliases: nativeAdLayout equals ad_unified and settingsDialog
 * equals openSettingsDialog, so repointing one name of a pair does not move the other.
 */
package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Layouts the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class LayoutRes {
    private LayoutRes() {
    }

    /**
     * This is a layout id, distinct from the animation id of the same name in AnimRes, so the two
     * are not interchangeable even though both are ints.
     */
    public static final int activityExit = R.layout.activity_exit;
    public static final int activityExitAds = R.layout.activity_exit_ads;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activity_advance_settings = R.layout.activity_advance_settings;
    public static final int activity_main = R.layout.activity_main;
    public static final int ad_unified = R.layout.ad_unified;
    public static final int appsSelectionActivity = R.layout.apps_selection_activity;
    public static final int customToast = R.layout.custom_toast;
    public static final int feedbackDialog = R.layout.feedback_dialog;
    public static final int flashOnClapActivity = R.layout.flash_on_clap_activity;
    public static final int flashOnShakeActivity = R.layout.flash_on_shake_activity;
    public static final int flashlightFragment = R.layout.flashlight_fragment;
    public static final int fragmentTalbeVio = R.layout.fragment_talbe_vio;
    public static final int itemApp = R.layout.item_app;
    public static final int itemExitAd = R.layout.item_exit_ad;
    public static final int listenerSheet = R.layout.listener_sheet;
    public static final int moreAppsActivity = R.layout.more_apps_activity;
    public static final int moreAppsItem = R.layout.more_apps_item;
    /**
     * Shares its layout with ad_unified, so an edit to that layout changes the native ad and
     * anything else that inflates ad_unified.
     */
    public static final int nativeAdLayout = R.layout.ad_unified;
    public static final int openSettingsDialog = R.layout.open_settings_dialog;
    public static final int permissionDialog = R.layout.permission_dialog;
    public static final int preloaded_layout = R.layout.preloaded_layout;
    public static final int screenLightActivity = R.layout.screen_light_activity;
    public static final int settingsDialog = R.layout.open_settings_dialog;
    public static final int tab_call = R.layout.tab_call;
    public static final int tab_sms = R.layout.tab_sms;
    public static final int watchWidget = R.layout.watch_widget;
}
