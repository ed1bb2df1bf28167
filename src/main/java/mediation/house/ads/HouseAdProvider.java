/*
 * Shows a house promotion page as a time-gated interstitial. load marks the ad ready when a URL is
 * set and nextDisplayTime has passed, and tells the manager. show clears that flag, records the
 * display time in the HouseAds preferences, moves nextDisplayTime forward by displayIntervalDays
 * and opens the page activity.
 */
package mediation.house.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.renribex.adapter.housead.HouseAdWebActivity;

import mediation.AdProvider;

/**
 * The house ad: a promotion page shown in HouseAdWebActivity, at most once every displayIntervalDays. It
 * counts as loaded when a load finds it due.
 */
public class HouseAdProvider extends AdProvider {
    public final Context context;
    public final String url;
    public int initialDelayDays;
    public int displayIntervalDays;
    public long nextDisplayTime;
    public boolean loaded;

    public HouseAdProvider(Activity activity, String url) {
        this.context = activity;
        this.url = url;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public void load() {
        // Each load re-evaluates readiness from scratch, so a null URL or a future nextDisplayTime
        // also clears an earlier ready flag.
        loaded = url != null && System.currentTimeMillis() >= nextDisplayTime;
        if (loaded && manager != null) {
            manager.onAdLoaded(this);
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean show() {
        if (!loaded) {
            return false;
        }
        // The flag is cleared before anything else, so a second show before the next load returns
        // false.
        loaded = false;
        long now = System.currentTimeMillis();
        context.getSharedPreferences("HouseAds", Context.MODE_PRIVATE).edit().putLong("PREF_LAST_AD_DISPLAY", now).apply();
        // The multiplication widens the int day count to long, so 2 days gives now plus 172800000
        // ms without overflow.
        nextDisplayTime = now + displayIntervalDays * DateUtils.DAY_IN_MILLIS;
        // The static pendingAd gives the page activity a way to reach this provider once it
        // starts.
        HouseAdWebActivity.pendingAd = this;
        context.startActivity(new Intent(context, HouseAdWebActivity.class).putExtra("EXTRA_URL", url));
        if (manager != null) {
            // Shown is reported as soon as the page activity is requested, not when the page
            // appears.
            manager.onAdShown(this);
        }
        return true;
    }

    @Override
    public String getName() {
        return "house";
    }

    @Override
    public void destroy() {
        manager = null;
    }
}
