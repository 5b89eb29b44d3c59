package app.talbevio;

import android.content.Context;
import android.os.BatteryManager;

/**
 * The current battery level, which the flash threshold is compared with.
 */
public final class ThresholdHelper {

    private ThresholdHelper() {
    }

    /**
     * The battery charge in percent, 0 to 100.
     */
    public static int getCurrentLevel(Context context) {
        BatteryManager batteryManager =
                (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
