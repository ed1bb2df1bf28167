package com.garvorix.shooter.activities;

import com.google.firebase.analytics.FirebaseAnalytics;

import mediation.network.analytics.AnalyticsTracker;

/**
 * Creates the analytics listener attached to the ad managers.
 */
final class AnalyticsAdListenerHolder {
    final AnalyticsTracker listener;

    /**
     * Each instance creates a new listener for one ad manager.
     */
    AnalyticsAdListenerHolder(FirebaseAnalytics analytics) {
        listener = new AnalyticsTracker(analytics);
    }
}
