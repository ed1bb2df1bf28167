/*
 * Passes the description straight to View.setContentDescription; ContentDescriptionCompat picks
 * this class only on Donut or later.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public class ModernDescriber implements ContentDescriptionCompat.Describer
{
    @Override
    public void setDescription(View view, String description)
    {
        view.setContentDescription(description);
    }
}
