/*
 * Reports the API level through a provider chosen at class load: releases whose name starts with
 * "1.5" get a fixed Cupcake level, and all others read SDK_INT.
 */
package app.compat;

import android.os.Build;

public class SdkVersion {
    public interface SdkProvider {
        int getLevel();
    }

    public static int getSdkLevel() {
        return provider.getLevel();
    }
	
    public static final SdkProvider provider =
            Build.VERSION.RELEASE.startsWith("1.5") ? new LegacySdkProvider() : new ModernSdkProvider();
}
