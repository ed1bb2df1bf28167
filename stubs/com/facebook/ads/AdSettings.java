/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings): keeps the data processing options
 * the app sets; no ad network is asked.
 */
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];
    private static int country;
    private static int state;

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        AdSettings.dataProcessingOptions = options.clone();
        AdSettings.country = country;
        AdSettings.state = state;
    }
}
