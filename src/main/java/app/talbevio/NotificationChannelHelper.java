/*
 * Wraps the NotificationChannel constructor, which exists only from API 26, so callers must check
 * the SDK level first.
 */
package app.talbevio;

import android.app.NotificationChannel;

/**
 * Builds notification channels (API 26 and later).
 */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
