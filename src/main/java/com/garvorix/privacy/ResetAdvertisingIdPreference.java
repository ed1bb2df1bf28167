/*
 * A LinkPreference for resetting the advertising id. After each constructor's super call, setup
 * passes the title resource to ˢ, reads the url string resource through ˏ into url, and sets
 * linkType, replacing the defaults left by LinkPreference.
 */
package com.garvorix.privacy;

import android.content.Context;
import android.util.AttributeSet;

public class ResetAdvertisingIdPreference extends LinkPreference {

    public ResetAdvertisingIdPreference(Context context) {
        super(context);
        setupResetAdvertisingId();
    }

    public final void setupResetAdvertisingId() {
        ˢ(R.string.preference_privacy_reset_advertising_id_title);
        url = ˏ.getString(R.string.preference_privacy_reset_advertising_id_url);
        // This is the only link preference here with linkType 2, since the privacy policy and
        // terms of service both use 1.
        linkType = 2;
    }

    public ResetAdvertisingIdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupResetAdvertisingId();
    }

    public ResetAdvertisingIdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupResetAdvertisingId();
    }

    public ResetAdvertisingIdPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupResetAdvertisingId();
    }

}
