/*
 * A singleton over a private "consent" preferences file. The flag reads false until
 * setConsentGathered writes it.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that consent has been gathered once, so later starts skip the consent flow.
 */
public final class ConsentPrefs {
    private static final String KEY_GATHERED = "consent_gathered";
    private static ConsentPrefs instance;
    private final SharedPreferences prefs;

    private ConsentPrefs(Context context) {
        // The application context lets the singleton outlive the activity that first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentPrefs(context);
        }
        return instance;
    }

    public boolean isConsentGathered() {
        return prefs.getBoolean(KEY_GATHERED, false);
    }

    public void setConsentGathered(boolean gathered) {
        // apply() writes to disk in the background, but isConsentGathered sees the new value at
        // once.
        prefs.edit().putBoolean(KEY_GATHERED, gathered).apply();
    }
}
