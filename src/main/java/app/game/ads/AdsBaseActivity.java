/*
 * Base activity for game screens that decides whether interstitial ads may run. It builds an
 * AdManager with an AdMob interstitial provider and a house-ad provider ordered by remote-config
 * priorities, and forwards pause, resume and destroy to every provider. Ads are paced in screens:
 * each showInterstitialIfReady call advances screensSinceLastAd, which survives recreation through
 * the saved instance state, and an ad is shown once the count reaches interstitialFrequency. A
 * black overlay blocks input while an ad is up; onResume finds it and onPause drops it, so an ad
 * can only be shown between the two. Subclasses supply the fallback ad unit ID.
 */
package app.game.ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import app.core.InstantAppUtils;
import app.core.RemoteConfig;
import app.core.RemoteConfigSetup;
import app.game.GameSettings;
import app.util2.AppUtils;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvorix.shooter.R;

import game.view.SafeActivity;

import mediation.AdEventListener;
import mediation.AdManager;
import mediation.AdProvider;
import mediation.house.ads.HouseAdProvider;
import mediation.network.admob.AdMobInterstitialProvider;
import mediation.network.analytics.AnalyticsTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AdsBaseActivity extends SafeActivity {

    /**
     * Whether ads may be shown at all, decided by the network operator, time zone and locale checks.
     */
    public boolean adsEnabled;

    public RemoteConfig remoteConfig;

    public FirebaseAnalytics analytics;

    public GameSettings gameSettings;

    public int screensSinceLastAd;
    /**
     * 0 disables interstitials; both the show and the preload checks require a positive value.
     */
    public int interstitialFrequency = 0;

    /**
     * Used to block interaction with the activity while displaying fullscreen ads.
     */
    public View blackScreenView;

   public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because shouldShowAds reads adsRemoved and the mute setting reads
        // soundEnabled.
        gameSettings = new GameSettings(this);

        String excludedTimeZone = new String(new byte[]{65, 115, 105, 97, 47, 74, 101, 114, 117, 115, 97, 108, 101, 109});
        String excludedCountry = new String(new byte[]{73, 83, 82});

        {
            // Starts true; each of the three checks below can only clear it, and later checks are
            // skipped once it is false.
            adsEnabled = true;
            try {
                String excludedOperatorPrefix = new String(new byte[]{52, 50, 53});
                TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                if (manager != null) {
                    String carrier = manager.getNetworkOperator();
                    // Matched by prefix of the operator code; a null or empty code leaves ads
                    // enabled.
                    if (!AppUtils.isEmpty(carrier) && carrier.startsWith(excludedOperatorPrefix)) {

                        adsEnabled = false;
                    }
                }

            } catch (Throwable t) {
                // A failure in the operator lookup is printed and leaves ads enabled, so the time
                // zone and locale checks still run.
                t.printStackTrace();
            }

            if (adsEnabled) {
                TimeZone tz = TimeZone.getDefault();
                if (tz != null && excludedTimeZone.equals(tz.getID())) {
                    adsEnabled = false;
                }
            }

            if (adsEnabled) {
                Locale locale = Locale.getDefault();
                if (locale != null) {
                    try {
                        // getISO3Country can throw when the locale has no three-letter code; that
                        // case is ignored and ads stay enabled.
                        if (excludedCountry.equals(locale.getISO3Country())) {
                            adsEnabled = false;
                        }
                    } catch (Throwable e) {
                        // Ignore.
                    }
                }
            }
        }

        // Analytics.
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // Remote config.
        RemoteConfigSetup.initialize(this, false, R.xml.remote_config_defaults);
        remoteConfig = new RemoteConfig(this);

        // Create ad adapters. Handle ad events.
        adManager = new AdManager();

        adManager.trackers.add(new AnalyticsTracker(analytics));
        adManager.listener = new AdEventListener() {
            @Override
            public void onAdLoaded(AdProvider ad) {
            }

            @Override
            public void onAdShown(AdProvider ad) {
            }

            @Override
            public void onAdClosed(AdProvider ad) {
                // Hides the overlay raised before the ad. With a frequency of 1 an ad is due on
                // every screen, so the next one is requested as soon as this one closes.
                if (blackScreenView != null) {
                    blackScreenView.setVisibility(View.GONE);
                }

                if (interstitialFrequency == 1) {
                    loadAds();
                }
            }
        };


        // Reset so that, when shouldShowAds is false, the frequency stays 0 and no interstitial is
        // ever shown or preloaded.
        interstitialFrequency = 0;

        if (shouldShowAds()) {
            // Sets the Limited Data Use option for the Audience Network SDK with country and state
            // codes 0.
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

            // Google Mobile Ads initialization.
            MobileAds.initialize(this);

            try {
                // Ads are muted when the sound is off.
                boolean muted = !gameSettings.soundEnabled;
                // setAppMuted can throw IllegalStateException; it is printed so ad setup
                // continues.
                MobileAds.setAppMuted(muted);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            boolean requireConsent = remoteConfig.getBoolean("ads_personal_require_consent");
            screensSinceLastAd = 0;
            if (savedInstanceState != null) {
                // The saved counter is restored only in this branch; with ads off it stays 0.
                screensSinceLastAd = savedInstanceState.getInt("ACTIVITY_STATE_SCREENS_SINCE_LAST_AS", 0);
            }

            // A non-empty remote-config value wins over the subclass's built-in unit ID.
            String adUnit = getRemoteString("ads_admob_interstitial_ad_unit", getInterstitialAdUnitId());
            int priority = (int) remoteConfig.getLong("ads_priority_admob");
            // The remote priorities set here feed the sorting that loadAds and
            // showInterstitialIfReady apply before using the providers.
            adManager.addProvider(priority, new AdMobInterstitialProvider(this, adUnit, !requireConsent));

            // House ads
            String packageName = getApplicationContext().getPackageName();
            String referralUrl;
            try {
                referralUrl = String.format("%s?ref=%s&market=%s",
                        "https://promo-host.example/promote/display.php/index.html",
                        packageName, URLEncoder.encode("https://play.google.com/store/apps/details?id=", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required charset in Java, so this branch should not run; if it did,
                // the house ad provider would get a null URL.
                referralUrl = null;
            }
            // Initialize house ad SDK and add ad adapter.
            HouseAdProvider houseAdSdk = new HouseAdProvider(this, referralUrl);
            houseAdSdk.initialDelayDays = 2;
            houseAdSdk.displayIntervalDays = 3; // ad should not be shown more than once every 3 days.
            SharedPreferences houseAdPrefs = houseAdSdk.context.getSharedPreferences("HouseAds", MODE_PRIVATE);
            long firstRun = houseAdPrefs.getLong("PREF_FIRST_RUN", 0L);
            long lastDisplay = houseAdPrefs.getLong("PREF_LAST_AD_DISPLAY", 0L);
            // The first launch with house ads stores the current time, so the initial delay counts
            // from then.
            if (firstRun == 0L) {
                firstRun = System.currentTimeMillis();
                houseAdPrefs.edit().putLong("PREF_FIRST_RUN", firstRun).apply();
            }
            // Display is allowed initialDelayDays after the first run. After that, the
            // next time is lastDisplay plus 3 * 86400000 = 259200000 ms. With lastDisplay 0 this
            // is long past, so the ad is due at once.
            long firstDisplayTime = houseAdSdk.initialDelayDays * DateUtils.DAY_IN_MILLIS + firstRun;
            // Example with firstRun at 0: firstDisplayTime is 2 × 86400000 = 172800000. Before
            // that moment nextDisplayTime is 172800000; after it, the value is lastDisplay plus
            // 259200000.
            houseAdSdk.nextDisplayTime = firstDisplayTime <= System.currentTimeMillis()
                    ? houseAdSdk.displayIntervalDays * DateUtils.DAY_IN_MILLIS + lastDisplay : firstDisplayTime;
            priority = (int) remoteConfig.getLong("ads_priority_house");
            adManager.addProvider(priority, houseAdSdk);

            // Show a fullscreen ad every given number of screens.
            interstitialFrequency = (int) remoteConfig.getLong("ads_interstitial_display_freq");
            if (interstitialFrequency == 1) {
                loadAds();
            }
        }
    }

    /**
     * Null and empty remote values both fall back, since TextUtils.isEmpty treats them alike.
     */
    public String getRemoteString(String id, String fallbackValue) {
        String result = remoteConfig.getString(id);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return fallbackValue;
    }

    /**
     * @return Google ad unit ID used when remote config has none.
     */
    public abstract String getInterstitialAdUnitId();


    @Override
    public void onDestroy() {
        // Trackers and listener are cleared before the providers are destroyed. A provider whose
        // destroy throws is logged, and the loop goes on to the next one.
        if (adManager != null) {
            if (adManager.providers != null) {
                adManager.trackers = null;
                adManager.listener = null;
                for (int i = 0; i < adManager.providers.size(); i++) {
                    try {
                        adManager.providers.get(i).destroy();
                    } catch (Throwable e) {
                        Log.e(AdManager.TAG, "Failed to destroy: " + adManager.providers.get(i).getName(), e);
                    }
                }
                adManager.providers = null;
            }
            adManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (blackScreenView != null) {
            // With the overlay cleared, showInterstitialIfReady returns false until onResume finds
            // the view again.
            blackScreenView = null;
        }

        if (adManager.providers != null) {
            for (int i = 0; i < adManager.providers.size(); i++) {
                try {
                    adManager.providers.get(i).onPause();
                } catch (Throwable e) {
                    Log.e(AdManager.TAG, "Failed 'onPause' for provider: " + adManager.providers.get(i).getName(), e);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on each resume, so values written elsewhere, such as the rewarded extra moves
        // flag, are seen.
        gameSettings.load(this);

        // Every subclass layout must contain view_black_screen, since the result is used at once.
        blackScreenView = findViewById(R.id.view_black_screen);
        // A tap hides the overlay, freeing the screen if it stays visible with no ad over it.
        blackScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blackScreenView != null) {
                    blackScreenView.setVisibility(View.GONE);
                }
            }
        });
        // The overlay starts hidden on every resume.
        blackScreenView.setVisibility(View.GONE);

        if (adManager.providers != null) {
            for (int i = 0; i < adManager.providers.size(); i++) {
                try {
                    adManager.providers.get(i).onResume();
                } catch (Throwable e) {
                    Log.e(AdManager.TAG, "Failed 'onResume' for provider: " + adManager.providers.get(i).getName(), e);
                }
            }
        }
    }

    /**
     * Requests ads from the providers in sorted order. All non-exclusive providers load, but of
     * the exclusive ones only the first does. Example: a sorted list [A exclusive, B, C exclusive]
     * loads A and B and skips C. The flag is set before load is called, so a first exclusive
     * provider whose load throws still blocks the later ones.
     */
    public final void loadAds() {
        List<AdProvider> providers = adManager.providers;
        if (providers != null && providers.size() != 0) {
            adManager.loadRequested = true;
            Collections.sort(adManager.providers);
            // Only one exclusive provider loads at a time.
            boolean exclusiveLoading = false;
            for (int i = 0; i < adManager.providers.size(); i++) {
                try {
                    AdProvider provider = adManager.providers.get(i);
                    if (provider.isExclusive()) {
                        if (exclusiveLoading) {
                            continue;
                        }
                        exclusiveLoading = true;
                    }
                    provider.load();
                } catch (Throwable e) {
                    Log.e(AdManager.TAG, "Failed to load ad for provider: " + adManager.providers.get(i).getName(), e);
                }
            }
        }
    }

    /**
     * Returns false when ads are removed, when the operator, time zone or locale checks disabled
     * ads, or when the level is below ads_display_minimum_level. It also returns false in an
     * instant app or when ads_should_display is off. Example: a minimum of 5 with
     * PARAM_EXTRA_LEVEL 3 gives false, while level 5 passes that check.
     */
    public boolean shouldShowAds() {
        if (gameSettings.adsRemoved ) {
            return false;
        }
        boolean showAds = true;
        int adsMinLevel = (int) remoteConfig.getLong("ads_display_minimum_level");
        // Expects the launching intent to carry extras; a missing level key reads as 0.
        int currentLevel =  getIntent().getExtras().getInt("PARAM_EXTRA_LEVEL");
        if (adsEnabled && adsMinLevel <= currentLevel) {
            if (InstantAppUtils.isInstantApp(this) || !remoteConfig.getBoolean("ads_should_display")) {
                showAds = false;
            }
        } else {
            showAds = false;
        }

        return showAds;
    }

    public boolean isAdCooldownOver() {
        // True when timeWithoutAds has passed, and also when it lies more than 10 × 60 × 1000 =
        // 600000 ms ahead. Example with now at 1000000: 1300000 gives false, while 2000000 and 0
        // give true.
        return gameSettings.timeWithoutAds < System.currentTimeMillis() || gameSettings.timeWithoutAds > System.currentTimeMillis() + 10 * 60 * 1000L;
    }

    public void logButtonClick(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", name);
        analytics.logEvent("button_click", bundle);
    }

    /**
     * @return {@code true} if an interstitial ad was due and its display was attempted, even
     * when no ad could be shown.
     */
    public boolean showInterstitialIfReady() {
        if (blackScreenView == null) {
            // On-Pause was already called on the activity.
            return false;
        }

        if (!isAdCooldownOver()) {
            // Interstitial ads should not be shown before the time-out elapsed.
            return false;
        }

        // This screen is counted before the due check, so with frequency 3 the third call is the
        // first that can show an ad.
        screensSinceLastAd++;


        boolean showInterstitial = false;
        // The overlay goes up before any provider is asked to show, so input is blocked while the
        // ad opens.
        if (interstitialFrequency > 0 && adManager.hasReadyAd()  &&
                screensSinceLastAd >= interstitialFrequency) {
            blackScreenView.setVisibility(View.VISIBLE);
            List<AdProvider> providers = adManager.providers;
            if (providers != null && providers.size() != 0) {
                adManager.loadRequested = false;
                Collections.sort(adManager.providers);
                for (int i = 0; i < adManager.providers.size(); i++) {
                    AdProvider provider = adManager.providers.get(i);
                    try {
                        // Providers are tried in sorted order, and the first that is loaded and
                        // reports a successful show ends the loop. A provider that throws is
                        // logged, and the next one is tried.
                        if (provider.isLoaded() && provider.show()) {
                            showInterstitial = true;
                            break;
                        }
                    } catch (Throwable e) {
                        Log.e(AdManager.TAG, "Failed to show ad: " + provider.getName(), e);
                    }
                }
                if (!showInterstitial) {
                    Log.d(AdManager.TAG, "No ad ready");
                }
            } else {
                Log.d(AdManager.TAG, "No ad adapters");
            }

            // With nothing shown, the overlay comes down at once; otherwise onAdClosed hides it.
            if (!showInterstitial) {
                blackScreenView.setVisibility(View.GONE);
            }

            // The counter resets after every attempt, so a failed attempt still waits a full
            // interval.
            screensSinceLastAd = 0;
            return true;
        }
        else if (interstitialFrequency > 0 && !adManager.hasReadyAd() &&  screensSinceLastAd >= interstitialFrequency - 1) {
            // Preloads one screen early: with frequency 3 and no ready ad, the second and later
            // calls request a load. With frequency 1 the threshold is 0, so every call without a
            // ready ad loads.
            loadAds();
        }

        // Reached only when no show was attempted, so the value here is always false.
        return showInterstitial; // Return false
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when ads are on, keeping the screen count across recreation.
        outState.putInt("ACTIVITY_STATE_SCREENS_SINCE_LAST_AS", screensSinceLastAd);
    }
}
