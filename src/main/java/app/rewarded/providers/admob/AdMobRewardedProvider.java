/*
 * Loads one AdMob rewarded video at a time and shows it on the activity it was built with. Its
 * load, show, close and reward events are passed to client when one is set. onDestroy drops the ad
 * and detaches from the client.
 */
package app.rewarded.providers.admob;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.rewarded.RewardedProvider;

import mediation.network.admob.AdMobInterstitialProvider;

/**
 * AdMob rewarded videos, requested as the interstitials are. The reward granted is the
 * one the caller asks for, not the ad unit's.
 */
public class AdMobRewardedProvider extends RewardedProvider {
    public final Activity activity;
    public final String adUnit;
    public final boolean personalized;
    public RewardedAd ad;
    public boolean loading;

    public AdMobRewardedProvider(Activity activity, String adUnit, boolean personalized) {
        this.activity = activity;
        this.adUnit = adUnit;
        this.personalized = personalized;
    }

    @Override
    public void load() {
        // At most one request in flight and one held ad; show clears the ad so a new load can
        // follow.
        if (loading || ad != null) {
            return;
        }
        loading = true;
        // The request comes from the interstitial provider's helper, so personalization is set the
        // same way for both ad types.
        RewardedAd.load(activity, adUnit, AdMobInterstitialProvider.request(personalized), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                loading = false;
                ad = rewardedAd;
                // client is null after onDestroy, so a load finishing late keeps the ad but
                // reports nothing.
                if (client != null) {
                    client.onAdLoaded(AdMobRewardedProvider.this);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean show(final String placement, final String rewardType, final int amount) {
        if (ad == null) {
            return false;
        }
        RewardedAd shownAd = ad;
        // Cleared before showing so the same video cannot be shown twice.
        ad = null;
        shownAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (client != null) {
                    client.onAdShown(placement);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (client != null) {
                    // The client starts the next load after the video is closed.
                    client.onAdClosed();
                }
            }
        });
        shownAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (client != null) {
                    client.onRewardEarned(placement, rewardType, amount);
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the ad and the client so no callback reaches them after the activity ends.
        ad = null;
        client = null;
    }
}
