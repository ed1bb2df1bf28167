/*
 * Every method is a no-op and createBannerAdManager returns null, so code written against
 * AppComponent runs unchanged with no ad or rating back end.
 */
package app;

import adunits.BannerAdManager;
import android.app.Activity;
import app.core.RemoteConfig;
import app.rewarded.RewardClient;
import mediation.AdManager;

/**
 * The game screen's component when the Application is none: no ads and no rating settings, so the
 * screen runs without a banner, interstitials or rewarded videos.
 */
public class DefaultAppComponent implements AppComponent {
    @Override
    public void getRatingConfig() {
    }

    @Override
    public BannerAdManager createBannerAdManager() {
        // Callers must check for null before using the banner manager.
        return null;
    }

    @Override
    public void initRewardedAds(Activity activity, RewardClient manager, RemoteConfig config) {
    }

    @Override
    public void initializeAds() {
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
    }

    @Override
    public void initInterstitialAds(Activity activity, AdManager manager, RemoteConfig config) {
    }

    @Override
    public void loadAppOpenAd(boolean enabled) {
    }
}
