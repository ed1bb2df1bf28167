/*
 * Keeps at most one AdMob app-open ad ready and shows it over the activity in front. setup, called
 * on the shared instance, turns the feature on and starts the first load. LifecycleTracker keeps
 * activity current and calls show when the app returns to the front. Loaded, shown and finished
 * events go through the AdManager built in the constructor, whose trackers list is this listeners
 * list. While enabled, the cycle load, show, dismiss, load repeats, because each dismissal starts
 * the next load.
 */
package admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.List;

import mediation.AdEventListener;
import mediation.AdManager;
import mediation.AdProvider;

/**
 * App-open ads: one AdMob app-open ad is loaded ahead and shown when the app comes to the front
 * (LifecycleTracker tells when). Its events go to the listeners, as the interstitials' do.
 */
public class AppOpenManager extends AdProvider {
    /**
     * Must be set before setup is called; setup only logs and returns while it is null.
     */
    public static AppOpenManager instance;

    public final List<AdEventListener> listeners;
    /** The app's activity in front, or null while the app is in the background. */
    public Activity activity;
    public Context context;
    public String adUnitId;
    public boolean enabled;
    public AppOpenAd ad;
    public boolean loading;

    public AppOpenManager() {
        manager = new AdManager();
        // The same list object as the manager's trackers, so a listener added here also gets the
        // manager's ad events.
        listeners = manager.trackers;
    }

    /**
     * Turns app-open ads on with the given ad unit and loads one, or turns them off. The listener, if
     * any, gets the ad's events too.
     */
    public static void setup(Context context, boolean enabled, String adUnitId, AdEventListener listener) {
        AppOpenManager openManager = instance;
        if (openManager == null) {
            Log.e(AdManager.TAG, "register() should be called first");
            return;
        }
        openManager.enabled = enabled;
        if (!enabled) {
            // Dropping the held ad makes isLoaded false and lets a later enabled load fetch a
            // fresh one.
            openManager.ad = null;
            return;
        }
        openManager.context = context;
        openManager.adUnitId = adUnitId;
        if (listener != null) {
            // Each call with a listener adds it again, so the same listener passed twice gets
            // every event twice.
            openManager.listeners.add(listener);
        }
        openManager.load();
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    @Override
    public void load() {
        // Allows one request in flight and one held ad at a time; a held ad must be shown (which
        // clears it) before another loads.
        if (!enabled || loading || ad != null) {
            return;
        }
        loading = true;
        AppOpenAd.load(context, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                loading = false;
                ad = appOpenAd;
                manager.onAdLoaded(AppOpenManager.this);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    /** Shows the loaded ad over the activity in front; once it is dismissed, the next one loads. */
    @Override
    public boolean show() {
        if (!enabled || ad == null || activity == null) {
            return false;
        }
        // The ad is taken out of the field before showing, so a second show call cannot show it
        // again and the reload after dismissal is not blocked by the ad != null check in load.
        AppOpenAd shownAd = ad;
        ad = null;
        shownAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                manager.onAdShown(AppOpenManager.this);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                manager.onAdFinished(AppOpenManager.this);
                // Starts the next load once this ad is gone; load itself returns early if the
                // feature has been turned off meanwhile.
                load();
            }
        });
        shownAd.show(activity);
        return true;
    }

    @Override
    public String getName() {
        return "admob_app_open";
    }
}
