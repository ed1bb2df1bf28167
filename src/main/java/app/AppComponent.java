/*
 * Each method is one service the game screen calls on its Application. createBannerAdManager may
 * return null, as the no-ads DefaultAppComponent does, so the screen has to handle a missing
 * banner.
 */
package app;

import adunits.BannerAdManager;
import android.app.Activity;
import app.core.RemoteConfig;
import app.rewarded.RewardClient;
import mediation.AdManager;

/**
 * What the game screen (activities.GameBoardActivity) asks of its Application: the ad set-up and the
 * rating settings. MyApplication implements it; DefaultAppComponent is the fallback without ads.
 */
public interface AppComponent {
    void getRatingConfig();

    BannerAdManager createBannerAdManager();

    void initRewardedAds(Activity activity, RewardClient manager, RemoteConfig config);

    void initializeAds();

    void setSoundEnabled(boolean enabled);

    void initInterstitialAds(Activity activity, AdManager manager, RemoteConfig config);

    void loadAppOpenAd(boolean enabled);
}
