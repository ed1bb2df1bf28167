/*
 * Collects interstitial providers and fans out their events. A provider added with a positive
 * priority gets a back-reference to this manager and calls onAdLoaded, onAdShown or onAdFinished
 * on it. Each event goes first to every tracker in list order, then to the single listener if one
 * is set.
 */
package mediation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the interstitial providers and passes their events to the trackers and the listener.
 */
public class AdManager {
    public static final String TAG = "AdManager";
    public static final Random RANDOM = new Random();

    public List<AdEventListener> trackers = new ArrayList<>();
    public AdEventListener listener;
    public List<AdProvider> providers = new ArrayList<>();
    public boolean loadRequested;

    /**
     * A provider with priority 0 or less is left out. A random fraction orders equal priorities at
     * random.
     */
    public void addProvider(int priority, AdProvider provider) {
        if (priority > 0) {
            // The fraction in [0, 1) keeps whole priorities apart: priority 2 becomes a value from
            // 2.0 up to but not including 3.0, so it still sorts below any priority 3 provider.
            provider.priority = priority + RANDOM.nextFloat();
            provider.manager = this;
            providers.add(provider);
        }
    }

    /**
     * Returns true as soon as any provider holds a loaded ad, whatever its priority.
     */
    public boolean hasReadyAd() {
        if (providers != null) {
            for (AdProvider provider : providers) {
                if (provider.isLoaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onAdLoaded(AdProvider ad) {
        if (trackers != null) {
            for (AdEventListener tracker : trackers) {
                tracker.onAdLoaded(ad);
            }
        }
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    public void onAdShown(AdProvider ad) {
        if (trackers != null) {
            for (AdEventListener tracker : trackers) {
                tracker.onAdShown(ad);
            }
        }
        if (listener != null) {
            listener.onAdShown(ad);
        }
    }

    /**
     * A finished ad reaches trackers and listener as onAdClosed.
     */
    public void onAdFinished(AdProvider ad) {
        if (trackers != null) {
            for (AdEventListener tracker : trackers) {
                tracker.onAdClosed(ad);
            }
        }
        if (listener != null) {
            listener.onAdClosed(ad);
        }
    }
}
