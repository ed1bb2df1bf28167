/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings): there is no ad network to hand the
 * data processing options to, so they are kept for whoever asks.
 */
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];

    public static synchronized void setDataProcessingOptions(String[] options, int country, int state) {
        // Ignores country and state, unlike the SDK, which keeps them.
        dataProcessingOptions = options;
    }

    public static synchronized String[] getDataProcessingOptions() {
        return dataProcessingOptions;
    }
}
