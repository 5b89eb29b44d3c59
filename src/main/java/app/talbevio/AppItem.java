package app.talbevio;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the apps selection lists: its icon, name and package.
 */
public class AppItem {
    private final Drawable icon;
    private final String appName;
    private final String packageName;

    public AppItem(Drawable icon, String appName, String packageName) {
        this.icon = icon;
        this.appName = appName;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Orders by app name, ignoring case: negative when this comes first.
     */
    public int compareWith(AppItem other) {
        return appName.compareToIgnoreCase(other.appName);
    }
}
