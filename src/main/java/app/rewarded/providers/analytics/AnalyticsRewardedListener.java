/*
 * Logs two Firebase Analytics events for rewarded videos: one when a video is shown and one when
 * its reward is earned, both tagged with the placement. Each callback builds a fresh Bundle of
 * parameters and hands it to the FirebaseAnalytics instance passed in at construction.
 */
package app.rewarded.providers.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mediation.AdCallbacks;

/**
 * Logs rewarded videos shown and rewards earned, with their placement.
 */
public class AnalyticsRewardedListener implements AdCallbacks {
    public final FirebaseAnalytics analytics;

    public AnalyticsRewardedListener(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onAdShown(String placement) {
        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);
        analytics.logEvent("rewarded_video_shown", bundle);
    }

    @Override
    public void onRewardEarned(String placement, String rewardType, int amount) {
        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);
        bundle.putString("reward_type", rewardType);
        // The amount goes under Firebase's standard VALUE parameter, while placement and reward
        // type use this code's own keys.
        bundle.putInt(FirebaseAnalytics.Param.VALUE, amount);
        analytics.logEvent("rewarded_video_reward", bundle);
    }
}
