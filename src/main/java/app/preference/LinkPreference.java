/*
 * Preference that, when clicked, opens its public link field with an ACTION_VIEW intent, and every
 * constructor installs the same click listener. The constructors do not read the link from XML
 * attributes, so code must assign it before a click.
 */
package app.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

public class LinkPreference extends Preference {

    public String link;


    public LinkPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener()   ;
    }

    public LinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener()   ;
    }

    public LinkPreference(Context context) {
        super(context);
        initClickListener()   ;
    }

    /**
     * The four-argument Preference constructor exists only from API 21.
     */
    @TargetApi(21)
    public LinkPreference(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initClickListener()   ;
    }

    public final void initClickListener() {
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A null or empty link throws. A failure to start the activity, such as no app
                // handling the URI, is shown as a long toast with its message instead.
                if (link == null || "".equals(link)) {
                    throw new RuntimeException("No link to follow");
                }

                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Throwable e) {
                    Toast.makeText(preference.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

}
