/*
 * Base type for a rewarded video source; RewardClient calls load, isLoaded and show, and the
 * lifecycle hooks do nothing unless overridden.
 */
package app.rewarded;

import android.app.Activity;

/**
 * One rewarded video source; it reports its events to its client.
 */
public abstract class RewardedProvider {
    public int priority;
    /**
     * Set by whoever adds the provider; while it is null the provider's events are dropped.
     */
    public RewardClient client;

    public abstract void load();

    public abstract boolean isLoaded();

    /**
     * @return whether the video was shown.
     */
    public abstract boolean show(String placement, String rewardType, int amount);

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
