/*
 * Static device check used to adapt the game to low-memory devices.
 */
package app.game.common;

import android.app.ActivityManager;
import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** A device that reports itself as low on memory. */
    public static boolean isLegacyDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is not available the device counts as not low on memory.
        return manager != null && manager.isLowRamDevice();
    }
}
