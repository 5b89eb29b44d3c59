package app.talbevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import consent.ConsentManager;

/**
 * Ad checks against the user's consent. The consent platform stores the IAB TCF answers in the
 * default shared preferences: where GDPR applies, ads need consent to purpose 1 (store and access
 * information on the device).
 */
public final class ConsentChecker {

    private ConsentChecker() {
    }

    /**
     * True when the consent platform allows ad requests.
     */
    public static boolean canLoadAds(Context context) {
        return ConsentManager.getInstance(context).canRequestAds();
    }

    /**
     * True when GDPR does not apply, or the user consented to purpose 1.
     */
    public static boolean canShowAds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getInt("IABTCF_gdprApplies", 0) != 1) {
            return true;
        }
        return prefs.getString("IABTCF_PurposeConsents", "").startsWith("1");
    }
}
