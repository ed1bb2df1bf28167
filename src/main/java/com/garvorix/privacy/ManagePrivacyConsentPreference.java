/*
 * Builds a privacy-consent preference from ConsentManager's settings, and each of the four
 * constructors runs the same setup. The setup sets a fixed key and the privacy title. When the
 * consent requirement status is not 3, it runs two inherited helpers at most once and passes "-"
 * to ˣ. Clicks go to a SimpleCallback with code 4, and findActivity is a separate static helper.
 */
package com.garvorix.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.preference.Preference;

import consent.ConsentManager;
import consent.ConsentRequirement;
import consent.ConsentSettings;

import listeners.SimpleCallback;

public class ManagePrivacyConsentPreference extends Preference {

    public ManagePrivacyConsentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupManagePrivacyConsent();
    }

    public final void setupManagePrivacyConsent() {
        ˠ("PREF_MANAGE_PRIVACY_CONSENT_KEY");
        Context c = ˏ;
        ˣ(c.getString(R.string.preference_privacy_about_title));

        final ConsentSettings consentInfo =
                (ConsentSettings) ConsentManager.getInstance(c).settings;
        // unless the status is 3, the preference is disabled and shows "-"
        if (((ConsentRequirement) consentInfo.getRequirement()).getStatus() != 3) {
            // The two calls run only while g_3 is true, and g_3 is cleared first, so a later setup
            // on the same object skips them.
            if (g_3) {
                g_3 = false;
                ˁ(ˤ());
                ˀ();
            }
            ˣ("-");
        }

        ˡ = new SimpleCallback(4);
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity turns up. A wrapper around a
     * wrapper around an Activity returns that Activity, while null or any other context gives
     * null.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public ManagePrivacyConsentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupManagePrivacyConsent();
    }

    public ManagePrivacyConsentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setupManagePrivacyConsent();
    }

    public ManagePrivacyConsentPreference(Context context) {
        super(context, null);
        setupManagePrivacyConsent();
    }
}
