/*
 * Runs the game's startup and ad setup. onCreate first calls initStartup, which runs the base
 * onCreate and preloads AsyncTask. It may also start a one-time instant-app data migration, then
 * initialises remote config and queries the game mode. After that, onCreate registers an
 * AppOpenManager and adds a Firebase analytics listener to it. The AppComponent methods set up ads
 * on request: rewarded, interstitial and house providers join a manager only with a positive
 * remote-config priority. The house ad's next display time comes from first-run and last-display
 * times kept in SharedPreferences.
 */
package com.garvorix.shooter;

import app.util.ZipExtractor;

import adunits.BannerAdManager;

import app.AppComponent;

import app.rewarded.providers.admob.AdMobRewardedProvider;
import admob.AppOpenManager;
import admob.LifecycleTracker;

import android.app.Activity;

import mediation.network.analytics.AnalyticsTracker;

import app.core.RemoteConfigSetup;

import app.util.IgnoreFailureListener;

import app.rewarded.RewardClient;

import android.preference.PreferenceManager;

import app.core.RemoteConfig;

import device.DeviceProfile;

import java.util.concurrent.Executor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mediation.house.ads.HouseAdProvider;

import app.core.InstantAppUtils;

import com.google.android.gms.tasks.Task;

import mediation.AdManager;
import mediation.AdProvider;

import mediation.network.admob.AdMobInterstitialProvider;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.instantapps.InstantApps;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.TaskExecutors;

import app.game.InstallTrackingApplication;

import android.app.GameManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyApplication
        extends InstallTrackingApplication
        implements AppComponent {
    /**
     * Used as the fallback when "gad_rdp" is unset and as both int arguments to
     * setDataProcessingOptions.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate() {
        // The base Application.onCreate is reached only through this call, inside
        // preloadAsyncTask, so it runs before the ad setup below.
        initStartup();

        // registers the app-open manager and the analytics listener it reports to
        if (AppOpenManager.instance == null) {
            // Created and registered only while no instance exists, so the lifecycle tracker is
            // not registered twice for one manager.
            AppOpenManager.instance = new AppOpenManager();
            registerActivityLifecycleCallbacks(new LifecycleTracker(AppOpenManager.instance));
        }
        AnalyticsTracker admobLogger = new AnalyticsTracker(
                FirebaseAnalytics.getInstance(this)
        );
        if (AppOpenManager.instance == null)
            Log.e(AdManager.TAG, "register() should be called first");
        else
            AppOpenManager.instance.listeners.add(admobLogger);
    }

    @Override
    public final void getRatingConfig() {
    }

    @Override
    public final void initRewardedAds(Activity activity, RewardClient mgr, RemoteConfig config) {
        String adUnitId = config.getString("ads_admob_rewarded_ad_unit");
        if (TextUtils.isEmpty(adUnitId)) {
            // TextUtils.isEmpty covers both null and "", so a missing remote value falls back to
            // this fixed id.
            adUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        }

        AdMobRewardedProvider rewardAd = new AdMobRewardedProvider(activity, adUnitId, true);
        // The long is cast to int. The provider is built before the check but joins mgr.providers
        // only when the value is above 0, so 0 or below leaves AdMob rewarded ads out.
        int priority = (int) config.getLong("ads_rewarded_priority_admob");
        if (priority > 0) {
            rewardAd.priority = priority;
            rewardAd.client = mgr;
            mgr.providers.add(rewardAd);
        }
    }

    @Override
    public final void setSoundEnabled(boolean enabled) {
        try {
            // MobileAds takes a mute flag, the inverse of enabled.
            MobileAds.setAppMuted(!enabled);
        } catch (IllegalStateException e) {
            // ads are not initialized yet
        }
    }

    @Override
    public final BannerAdManager createBannerAdManager() {
        return new BannerAdManager();
    }

    @Override
    public final void initializeAds() {
        // Only a stored "gad_rdp" of 1 sets the Limited Data Use option, and it is set before
        // MobileAds starts.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("gad_rdp", DEFAULT_VALUE) == 1)
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, DEFAULT_VALUE, DEFAULT_VALUE);

        MobileAds.initialize(this);
        loadAppOpenAd(true);
    }

    @Override
    public final void loadAppOpenAd(boolean enabled) {
        // With true, setup runs only if the remote flag ads_should_display_app_open is on. With
        // false, setup gets false and null ids whatever the flag says.
        if (enabled) {
            FirebaseRemoteConfig appConfig = FirebaseRemoteConfig.getInstance();
            if (appConfig.getBoolean("ads_should_display_app_open")) {
                AppOpenManager.setup(this, true, "YOUR_APP_OPEN_AD_UNIT_ID", null);
            }
        } else {
            AppOpenManager.setup(this, false, null, null);
        }
    }

    @Override
    public final void initInterstitialAds(Activity activity, AdManager mgr, RemoteConfig config) {
        String adUnitId = config.getString("ads_admob_interstitial_ad_unit");
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        }
        int priority = (int) config.getLong("ads_priority_admob");
        AdProvider ad = new AdMobInterstitialProvider(activity, adUnitId, true);
        if (priority > 0) {
            // Adds the random draw to the configured value, so providers with the same setting get
            // different priorities; ads_priority_admob 2 with a draw of 0.4 gives 2.4.
            ad.priority = AdManager.RANDOM.nextFloat() + priority;
            ad.manager = mgr;
            mgr.providers.add(ad);
        }
        String refId = getApplicationContext().getPackageName();
        String referralUrl = null;
        try {
            // The store URL is percent-encoded so it fits inside a single query parameter, and
            // UTF-8 is a charset every Java platform must support.
            referralUrl = "https://promo.example/promote/display.php/index.html?ref=" + refId + "&market="
                    + URLEncoder.encode("https://play.google.com/store/apps/details?id=", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        final HouseAdProvider houseAd = new HouseAdProvider(activity, referralUrl);
        houseAd.initialDelayDays = 2;
        // Used below as whole days: 3 days = 259200000 ms.
        houseAd.displayIntervalDays = 3;
        SharedPreferences sharedPreferences = houseAd.context.getSharedPreferences("HouseAds", Context.MODE_PRIVATE);
        long firstRun = sharedPreferences.getLong("PREF_FIRST_RUN", 0L);
        long lastDisplay = sharedPreferences.getLong("PREF_LAST_AD_DISPLAY", 0L);
        // The first launch stores the current time, so the initial delay always counts from that
        // launch.
        if (firstRun == 0L) {
            firstRun = System.currentTimeMillis();
            sharedPreferences.edit().putLong("PREF_FIRST_RUN", firstRun).apply();
        }
        // the initial delay after the first run
        long firstDisplay = houseAd.initialDelayDays * DateUtils.DAY_IN_MILLIS + firstRun;
        // Once firstDisplay is past, the next display is the last one
        // plus 3 days. With no recorded display (0), that time has already passed and the ad can
        // show at once.
        if (firstDisplay > System.currentTimeMillis()) {
            // For example, first run on day 0 and now day 1 gives a firstDisplay of day 2, which
            // is still ahead; on day 5 with a last display on day 3, the else branch gives day 6.
            houseAd.nextDisplayTime = firstDisplay;
        } else {
            houseAd.nextDisplayTime = houseAd.displayIntervalDays * DateUtils.DAY_IN_MILLIS + lastDisplay;
        }

        int housePriority = (int) config.getLong("ads_priority_house");
        // Same rule as the AdMob provider, although the house display time has already been
        // computed either way.
        if (housePriority > 0) {
            houseAd.priority = AdManager.RANDOM.nextFloat() + housePriority;
            houseAd.manager = mgr;
            mgr.providers.add(houseAd);
        }
    }

    // runs Application.onCreate and loads AsyncTask early
    public final void preloadAsyncTask() {
        super.onCreate();
        try {
            // Class.forName loads and initialises AsyncTask on the calling thread, and any
            // Throwable is ignored so startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    public final void initStartup() {
        preloadAsyncTask();

        final File dbFile = getDatabasePath("LevelRecords.db");
        final Context appContext = getApplicationContext();
        // migrates instant app data once, unless the database or the lock file already exists
        migration:
        {
            // Migration runs only below Android O and when the app is not itself running as an
            // instant app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !InstantAppUtils.isInstantApp(appContext)) {
                if (dbFile == null) {
                    // Without a database path, a lock file marks the migration. An existing lock
                    // skips it; otherwise the lock is created before the request, so the next
                    // start skips it, and a creation failure goes to InstantAppUtils.fail.
                    File lockFile = new File(appContext.getFilesDir(), "instant_app_data_migration_done.lock");
                    if (lockFile.exists()) {
                        break migration;
                    }
                    try {
                        if (!lockFile.createNewFile()) {
                            InstantAppUtils.fail(new RuntimeException("Tried to create instant apps data migration lock while it already existed"));
                            throw null;
                        }
                    } catch (IOException e) {
                        InstantAppUtils.fail(e);
                        throw null;
                    }
                } else if (dbFile.exists()) {
                    break migration;
                }
                // The request is asynchronous, so initStartup goes on at once. ZipExtractor gets
                // the descriptor on the main thread on success, and IgnoreFailureListener takes
                // any failure.
                Task<ParcelFileDescriptor> task = InstantApps.getInstantAppsClient(appContext).getInstantAppData();
                ZipExtractor onSuccess = new ZipExtractor(appContext);
                Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, onSuccess);
                task.addOnFailureListener(executor, new IgnoreFailureListener());
            }
        }

        RemoteConfigSetup.initialize(this, false, R.xml.remote_config_defaults);

        // Skipped when the current device profile's type is 15.
        if (DeviceProfile.CURRENT.type != 15) {
            GameManager gameManager;
            try {
                // GameManager exists only from API 31. A throwable or a null service returns
                // early, which just ends initStartup since this is its last step, and the mode
                // read is not kept.
                gameManager = getSystemService(GameManager.class);
                if (gameManager == null) return;
            } catch (Throwable th) {
                th.printStackTrace();
                return;
            }
            gameManager.getGameMode();
        }
    }
}
