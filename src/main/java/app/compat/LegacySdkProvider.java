/*
 * Always reports the Cupcake API level and does not read the running platform's level.
 */
package app.compat;

import android.os.Build;

public class LegacySdkProvider implements SdkVersion.SdkProvider {
    @Override
    public int getLevel() {
        return Build.VERSION_CODES.CUPCAKE;
    }
}
