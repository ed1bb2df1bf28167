/*
 * Chooses once, at class load, a Describer that sets a view's content description on Donut or
 * later and otherwise does nothing.
 */
package app.compat;

import android.os.Build;
import android.view.View;

public class ContentDescriptionCompat
{
    public interface Describer
    {
        void setDescription(View view, String description);
    }

    public static final Describer describer =
            SdkVersion.getSdkLevel() >= Build.VERSION_CODES.DONUT ? new ModernDescriber() : new LegacyDescriber();
}
