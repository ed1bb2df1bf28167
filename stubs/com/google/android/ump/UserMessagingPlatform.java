/*
 * Stand-in for the User Messaging Platform (com.google.android.ump.UserMessagingPlatform), which no registry
 * serves. Its consent information asks no server: an update succeeds at once and no consent form is needed.
 */
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /** One consent information per process, as the real library keeps. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }
}
