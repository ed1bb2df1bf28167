/*
 * The same interface serves AdManager's trackers and its main listener.
 */
package mediation;

/**
 * Interstitial events the AdManager passes on from its providers.
 */
public interface AdEventListener {
    void onAdLoaded(AdProvider ad);

    void onAdShown(AdProvider ad);

    void onAdClosed(AdProvider ad);
}
