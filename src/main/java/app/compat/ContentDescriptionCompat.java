package app.compat;

import android.view.View;

public class ContentDescriptionCompat
{
    public interface Describer
    {
        void setDescription(View view, String description);
    }

    /**
     * Chosen once: level 4 and up set the description, while older levels drop it.
     */
    public static final Describer describer =
            SdkVersion.getSdkLevel() >= 4 ? new ModernDescriber() : new LegacyDescriber();
}
