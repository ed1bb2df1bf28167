/*
 * Holds the game screen's banner settings and forwards the banner view's load events to the
 * listeners. Unlike the full-screen providers, the banner is not loaded or shown through the
 * AdProvider methods: those do nothing and report not loaded. onPaidEvent records the revenue
 * through the screen's callback.
 */
package adunits;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;

import board.BoardCallbacks;

import economy.LifetimeValue;

import java.util.ArrayList;
import java.util.List;

import mediation.AdEventListener;
import mediation.AdProvider;

/**
 * The game screen's banner: its ad unit, its size (1 adaptive to the screen width, 3 the standard
 * 320x50 banner), the view the screen creates for it, and the ad listeners the screen adds, which
 * get the banner's loads (as admob_banner). The banner's paid events add their value to the
 * player's lifetime value.
 */
public class BannerAdManager extends AdProvider {
    public List<AdEventListener> listeners = new ArrayList<>();
    public BoardCallbacks callback;
    public AdView adView;
    public String adUnitId;
    public int bannerSize;

    public BannerAdManager() {
        adUnitId = "ca-app-pub-0000000000000000/0000000000";
        // Starts at the adaptive size; the screen can change it before creating adView.
        bannerSize = 1;
    }

    /** Set on the banner view: hands its loads to the listeners. */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            for (AdEventListener listener : listeners) {
                listener.onAdLoaded(BannerAdManager.this);
            }
        }
    };

    @Override
    public boolean isExclusive() {
        return false;
    }

    /**
     * Loading happens through adView, so the AdProvider calls here do nothing; isLoaded and show
     * always report false.
     */
    @Override
    public void load() {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean show() {
        return false;
    }

    @Override
    public String getName() {
        return "admob_banner";
    }

    /** A paid impression of the banner (economy.TaskCallback role 9). */
    public void onPaidEvent(AdValue value) {
        // Before the screen sets callback a paid event is dropped, since the activity is taken
        // from it.
        if (callback != null) {
            // The value passes on in micros, as AdValue reports it.
            LifetimeValue.INSTANCE.add(callback.activity, value.getValueMicros());
        }
    }
}
