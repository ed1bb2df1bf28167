/*
 * Returns the running platform's API level, read from Build.VERSION.SDK_INT.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
public class ModernSdkProvider implements SdkVersion.SdkProvider {
    @Override
    public int getLevel() {
        return Build.VERSION.SDK_INT;
    }
}
