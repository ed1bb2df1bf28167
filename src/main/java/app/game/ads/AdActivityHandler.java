package app.game.ads;

import mediation.AdCallbacks;

/**
 * Grants the reward of a watched video to the game: coins, ad-free time, or extra moves, which the
 * screen adds when it resumes after the video (onResume reads PREF_REWARDED_VIDEO_WATCHED_EXTRA_MOVES).
 */
public class AdActivityHandler implements AdCallbacks {
    public final BaseGameActivity activity;

    public AdActivityHandler(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShown(String placement) {
    }

    @Override
    public void onRewardEarned(String placement, String rewardType, int amount) {
        if ("reward_type_coins".equals(rewardType)) {
            activity.coinWallet.addCoins(activity, amount);
        } else if ("reward_type_moves".equals(rewardType)) {
            activity.gameSettings.saveRewardedExtraMoves(activity, true);
        } else if ("reward_type_remove_ads".equals(rewardType)) {
            BaseGameActivity.applyAdFreeTime(activity, amount);
        }
    }
}
