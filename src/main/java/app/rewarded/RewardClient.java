/*
 * Providers report their events back here, and the client fans them out to the listeners list and
 * then the single listener. load sorts the providers by priority and starts a load on each that
 * lacks an ad. show then tries the providers in that order until one shows. When a shown video is
 * closed, the next load starts.
 */
package app.rewarded;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mediation.AdCallbacks;

/**
 * Rewarded videos: loads them from its providers, shows the first loaded one by priority, and passes
 * the video's events to the listeners and to the listener that grants the reward.
 */
public class RewardClient {
    public List<RewardedProvider> providers = new ArrayList<>();
    public List<AdCallbacks> listeners = new ArrayList<>();
    public AdCallbacks listener;
    public boolean loading;

    public void load() {
        loading = true;
        // Sorts in descending priority, so show tries the highest first. Example: priorities 1, 5,
        // 3 become 5, 3, 1.
        Collections.sort(providers, new Comparator<RewardedProvider>() {
            @Override
            public int compare(RewardedProvider a, RewardedProvider b) {
                return Integer.compare(b.priority, a.priority);
            }
        });
        for (RewardedProvider provider : providers) {
            // Providers already holding an ad are skipped; each provider also guards against a
            // second request of its own.
            if (!provider.isLoaded()) {
                provider.load();
            }
        }
    }

    public boolean isLoaded() {
        for (RewardedProvider provider : providers) {
            if (provider.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void show(String placement, String rewardType, int amount) {
        for (RewardedProvider provider : providers) {
            // If a loaded provider fails to show, the next one is tried; if none shows, the call
            // does nothing.
            if (provider.isLoaded() && provider.show(placement, rewardType, amount)) {
                return;
            }
        }
    }

    public void onAdLoaded(RewardedProvider provider) {
        // The first provider to load clears the flag, even while others are still loading.
        loading = false;
    }

    public void onAdShown(String placement) {
        if (listeners != null) {
            for (AdCallbacks l : listeners) {
                l.onAdShown(placement);
            }
        }
        // The reward listener is told after the listeners list.
        if (listener != null) {
            listener.onAdShown(placement);
        }
    }

    public void onRewardEarned(String placement, String rewardType, int amount) {
        if (listeners != null) {
            for (AdCallbacks l : listeners) {
                l.onRewardEarned(placement, rewardType, amount);
            }
        }
        if (listener != null) {
            listener.onRewardEarned(placement, rewardType, amount);
        }
    }

    /**
     * A shown video is used up, so the next one is loaded, unless the activity is gone (listeners
     * null).
     */
    public void onAdClosed() {
        if (listeners != null) {
            load();
        }
    }
}
