/*
 * A LinkPreference for the privacy policy. After each constructor's super call, setup passes the
 * title resource to ˢ, reads the url string resource through ˏ into url, and sets linkType. This
 * overwrites the null and 0 defaults left by LinkPreference.
 */
package com.garvorix.privacy;

import android.content.Context;
import android.util.AttributeSet;

public class PrivacyPolicyPreference extends LinkPreference {

    public PrivacyPolicyPreference(Context context) {
        super(context);
        setupPrivacyPolicy();
    }

    public final void setupPrivacyPolicy() {
        ˢ(R.string.preference_privacy_policy_title);
        url = ˏ.getString(R.string.preference_privacy_policy_url);
        // Terms of service shares type 1, while the advertising-id link uses 2.
        linkType = 1;
    }

    public PrivacyPolicyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPrivacyPolicy();
    }

    public PrivacyPolicyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPrivacyPolicy();
    }

    public PrivacyPolicyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupPrivacyPolicy();
    }

}
