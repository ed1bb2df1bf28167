/*
 * Turns each interstitial event from AdManager into an analytics event without parameters, named
 * after the provider's getName.
 */
package mediation.network.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mediation.AdEventListener;
import mediation.AdProvider;

/**
 * Logs interstitial events, e.g. ads_interstitial_admob_shown.
 */
public class AnalyticsTracker implements AdEventListener {
    public final FirebaseAnalytics analytics;

    public AnalyticsTracker(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onAdLoaded(AdProvider ad) {
        log(ad, "loaded");
    }

    @Override
    public void onAdShown(AdProvider ad) {
        log(ad, "shown");
    }

    @Override
    public void onAdClosed(AdProvider ad) {
        log(ad, "closed");
    }

    private void log(AdProvider ad, String event) {
        // The house provider's close, for example, logs ads_interstitial_house_closed with an
        // empty Bundle.
        analytics.logEvent("ads_interstitial_" + ad.getName() + "_" + event, new Bundle());
    }
}
