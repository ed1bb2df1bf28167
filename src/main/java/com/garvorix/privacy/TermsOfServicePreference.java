/*
 * A LinkPreference for the terms of service. After each constructor's super call, setup passes the
 * title resource to ˢ, reads the url string resource through ˏ into url, and sets linkType,
 * replacing the defaults left by LinkPreference.
 */
package com.garvorix.privacy;

import android.content.Context;
import android.util.AttributeSet;

public class TermsOfServicePreference extends LinkPreference {

    public TermsOfServicePreference(Context context) {
        super(context);
        setupTermsOfService();
    }

    public final void setupTermsOfService() {
        ˢ(R.string.preference_privacy_terms_of_service_title);
        url = ˏ.getString(R.string.preference_privacy_terms_of_service_url);
        // Same type as the privacy policy link, unlike the advertising-id link's 2.
        linkType = 1;
    }

    public TermsOfServicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTermsOfService();
    }

    public TermsOfServicePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTermsOfService();
    }

    public TermsOfServicePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupTermsOfService();
    }

}
