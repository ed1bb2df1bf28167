/*
 * Base for one interstitial source. AdManager fills in priority and manager when the source is
 * added, and subclasses load, report readiness and show. The lifecycle hooks do nothing unless
 * overridden.
 */
package mediation;

/**
 * One interstitial source. Providers sort by priority, highest first.
 */
public abstract class AdProvider implements Comparable<AdProvider> {
    public float priority;
    public AdManager manager;

    /**
     * An exclusive provider loads only when no other exclusive provider is loading.
     */
    public abstract boolean isExclusive();

    public abstract void load();

    public abstract boolean isLoaded();

    /**
     * @return whether the ad was shown.
     */
    public abstract boolean show();

    public abstract String getName();

    public void destroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public int compareTo(AdProvider other) {
        // The arguments are swapped, so a higher priority compares as smaller and comes first in
        // an ascending sort.
        return Float.compare(other.priority, priority);
    }
}
