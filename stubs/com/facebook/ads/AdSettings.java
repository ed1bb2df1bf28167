/*
 * Stand-in for Facebook Audience Network (com.facebook.ads.AdSettings): there is no ad network to hand the
 * data processing options to.
 */
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }
}
