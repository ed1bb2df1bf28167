/*
 * Receives rewarded-video events from the reward client, each tagged with its placement name.
 */
package mediation;

/**
 * Rewarded video events, passed on by the reward client.
 */
public interface AdCallbacks {
    void onAdShown(String placement);

    /**
     * The user watched the video to its end and earns amount of rewardType.
     */
    void onRewardEarned(String placement, String rewardType, int amount);
}
