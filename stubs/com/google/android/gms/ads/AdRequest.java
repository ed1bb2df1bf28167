/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): a request for an ad. No ad network
 * is asked, so the network extras it is built with go nowhere.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Drops the extras; the real builder attaches them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
