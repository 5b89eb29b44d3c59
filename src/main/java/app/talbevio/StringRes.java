/*
 * Every field is an int string resource id, and the ad unit names are aliased: adUnitId,
 * interstitialAdUnitId and interstitial_ad_unit_id all give the same id.
 */
package app.talbevio;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.R;

/** Strings the app reads, by the names its code uses. Names that mean one thing share one resource. */
public final class StringRes {
    private StringRes() {
    }

    public static final int adUnitId = R.string.adUnitId;
    /**
     * ad_unit_id_native and nativeAdUnitId share one id, as do appOpenAdUnitId and openAdUnitId,
     * so editing that string changes every slot using either name.
     */
    public static final int ad_unit_id_native = R.string.nativeAdUnitId;
    public static final int appOpenAdUnitId = R.string.openAdUnitId;
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
    public static final int call_tab_label = R.string.call_tab_label;
    public static final int durationMs = R.string.durationMs;
    public static final int flashPreview = R.string.flashPreview;
    public static final int interstitialAdUnitId = R.string.adUnitId;
    public static final int interstitial_ad_unit_id = R.string.adUnitId;
    public static final int nativeAdUnitId = R.string.nativeAdUnitId;
    public static final int openAdUnitId = R.string.openAdUnitId;
    public static final int shareMessage = R.string.shareMessage;
    public static final int shareSubject = R.string.shareSubject;
    public static final int shareUrl = R.string.shareUrl;
    public static final int sms_tab_label = R.string.sms_tab_label;
    public static final int testDeviceId = R.string.testDeviceId;
    public static final int truncatedNameFormat = R.string.truncatedNameFormat;
}
