package com.garvorix.shooter.activities;

import com.google.firebase.analytics.FirebaseAnalytics;

import tracking.AnalyticsAdListener;

/**
 * Creates the analytics listener attached to the ad managers.
 */
final class AnalyticsAdListenerHolder {
    final AnalyticsAdListener listener;

    /**
     * Each instance creates a new listener for one ad manager.
     */
    AnalyticsAdListenerHolder(FirebaseAnalytics analytics) {
        listener = new AnalyticsAdListener(analytics);
    }
}
