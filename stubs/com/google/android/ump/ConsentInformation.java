/*
 * Stand-in for the User Messaging Platform's consent information (com.google.android.ump.ConsentInformation),
 * which no registry serves. With no server, an update request succeeds at once: no consent form is required.
 */
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String TAG = "UserMessagingPlatform";

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Log.i(TAG, "No server: consent information updated, no form required");
        // onFailure is never called here, unlike the real request, which can fail and report a
        // FormError.
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
