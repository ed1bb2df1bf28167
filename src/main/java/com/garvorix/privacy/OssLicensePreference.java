/*
 * Each of the four constructors runs setupOssLicense, which passes the open-source license title
 * resource to ˢ and stores a CallbackAction bound to this preference in ˡ.
 */
package com.garvorix.privacy;

import actions.CallbackAction;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class OssLicensePreference extends Preference {

    public OssLicensePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOssLicense();
    }

    public final void setupOssLicense() {
        ˢ(R.string.preference_privacy_oss_license_title);

        // Uses code 4, unlike the code 3 that LinkPreference's constructors store, and this
        // replaces nothing since this class extends Preference directly.
        ˡ = new CallbackAction(OssLicensePreference.this, 4);
    }

    public OssLicensePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupOssLicense();
    }

    public OssLicensePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setupOssLicense();
    }

    public OssLicensePreference(Context context) {
        super(context, null);
        setupOssLicense();
    }

}
