/*
 * A preference click handler that opens a fixed URL.
 */
package app.common.core.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

/**
 * Opens url with an ACTION_VIEW intent when the preference is clicked; a failure is shown as a
 * toast.
 */
public class UrlClickListener implements Preference.OnPreferenceClickListener {
    private final Context context;
    private final String url;

    public UrlClickListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
