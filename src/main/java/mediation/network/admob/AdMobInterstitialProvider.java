/*
 * Loads and shows AdMob interstitials for one ad unit and reports each step to the manager. load
 * starts at most one request at a time, and only while no ad is held. The loaded ad is kept until
 * show takes it, attaches callbacks for shown and dismissed, and clears the field so that a later
 * load can fetch a new ad.
 */
package mediation.network.admob;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mediation.AdProvider;

/**
 * AdMob interstitials. A non-personalized request carries the "npa" extra.
 */
public class AdMobInterstitialProvider extends AdProvider {
    public final Activity activity;
    public final String adUnit;
    public final boolean personalized;
    public InterstitialAd ad;
    public boolean loading;

    public AdMobInterstitialProvider(Activity activity, String adUnit, boolean personalized) {
        this.activity = activity;
        this.adUnit = adUnit;
        this.personalized = personalized;
    }

    @Override
    public boolean isExclusive() {
        // Exclusive, so by the AdProvider rule it loads only while no other exclusive provider is
        // loading.
        return true;
    }

    @Override
    public void load() {
        // Returns early while a request is in flight or an unused ad is held, so repeated calls
        // neither stack requests nor discard a loaded ad.
        if (loading || ad != null) {
            return;
        }
        loading = true;
        InterstitialAd.load(activity, adUnit, request(personalized), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The in-flight flag is cleared before the ad is stored and the manager is told,
                // so a load triggered by that event is not skipped as still loading.
                loading = false;
                ad = interstitialAd;
                if (manager != null) {
                    manager.onAdLoaded(AdMobInterstitialProvider.this);
                }
            }
        });
    }

    /** An AdMob ad request; a non-personalized one carries the "npa" extra. */
    public static AdRequest request(boolean personalized) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean show() {
        if (ad == null) {
            return false;
        }
        // The field is emptied before showing, so isLoaded turns false at once and a second show
        // returns false instead of reusing this ad.
        InterstitialAd shownAd = ad;
        ad = null;
        shownAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (manager != null) {
                    manager.onAdShown(AdMobInterstitialProvider.this);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (manager != null) {
                    // Dismissal is reported as finished, which AdManager passes on as closed.
                    manager.onAdFinished(AdMobInterstitialProvider.this);
                }
            }
        });
        shownAd.show(activity);
        return true;
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public void destroy() {
        // With the manager null, callbacks that still arrive from a pending request or a shown ad
        // report nothing.
        ad = null;
        manager = null;
    }
}
