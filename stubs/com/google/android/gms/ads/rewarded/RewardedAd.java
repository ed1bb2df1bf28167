/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd). There is no ad network:
 * a load succeeds at once, and show() displays nothing and reports the ad shown, the reward earned, then
 * dismissed. An ad shows only once.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStandIn {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        showOnce(new Runnable() {
            @Override
            public void run() {
                // The reward is granted on every show, unlike a real rewarded ad, which grants it
                // only when the user watches long enough.
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
            }
        });
    }
}
