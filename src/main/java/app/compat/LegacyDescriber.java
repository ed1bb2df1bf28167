package app.compat;

import android.view.View;

/**
 * Selected below SDK level 4; the description is discarded.
 */
public class LegacyDescriber implements ContentDescriptionCompat.Describer
{
    @Override
    public void setDescription(View view, String description)
    {
        // Nothing to do - content description not supported
    }
}
