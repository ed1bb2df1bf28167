package com.garvorix.shooter;

import actions.CallbackAction;

import adconfig.AdConfig;

import adhost.AdProvider;

import admob.AdMobInterstitial;
import admob.AdmobSettings;
import admob.AppOpenManager;
import admob.LifecycleTracker;
import admob.RewardedAdapter;

import adsutil.AdsExecutors;
import adsutil.AdsLog;

import analytics.FirebaseAdListener;

import apicalls.MigrationCall;

import apiclient.ApiManager;

import appcore.AppConfigProvider;

import checks.Guards;

import common.RemoteConfig;

import device.DeviceProfile;

import executors.TaskExecutor;

import firebase.AppComponents;

import housead.HouseAd;

import instantapps.InstantAppCheck;

import listeners.SimpleCallback;

import mediation.InterstitialAdapter;
import mediation.InterstitialManager;
import mediation.RewardedManager;

import migration.MigrationApi;
import migration.MigrationClient;
import migration.ResultMapper;

import mobileads.ClientSingletons;
import mobileads.InitializationTask;
import mobileads.MobileAdsSettings;

import prefutil.PreferenceNames;

import remoteconfig.RemoteConfigComponent;

import settings.AppSettings;
import settings.SettingsState;

import tasks.PendingTask;
import tasks.TaskExecutors;

import android.app.Application;
import android.app.GameManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.google.android.gms.internal.ads.P7;
import com.google.android.gms.internal.ads.Tl;
import com.google.android.gms.internal.ads.k7;
import com.google.android.gms.internal.ads.p7;
import com.google.android.gms.internal.ads.va;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvorix.shooter.activities.GameBoardActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Application entry point. It also builds ad configuration and loads the game's ad adapters.
 */
public class MyApplication
        extends Application
        implements AppConfigProvider,
        AdProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate() {
        // Must stay first: initStartup() runs super.onCreate() by way of preloadAsyncTask().
        initStartup();

        // registers the app-open manager and the analytics listener it reports to
        if (AppOpenManager.instance == null) {
            AppOpenManager.instance = new AppOpenManager();
            registerActivityLifecycleCallbacks(new LifecycleTracker(AppOpenManager.instance));
        }
        FirebaseAdListener admobLogger = new FirebaseAdListener(
                FirebaseAnalytics.getInstance(this)
        );
        if (AppOpenManager.instance == null)
            Log.e("I0.\u02bd", "register() should be called first");
        else
            AppOpenManager.instance.listeners.add(admobLogger);
    }

    @Override
    public final AdmobSettings createAppConfig() {
        return new AdmobSettings();
    }

    @Override
    public final void loadRewardedAd(GameBoardActivity activity, RewardedManager mgr, RemoteConfig config) {
        SettingsState prefs = AppSettings.current;
        String adUnitId = config.getString("ads_admob_rewarded_ad_unit");
        // An empty or missing ad unit in remote config falls back to the built-in ID.
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = "YOUR_REWARDED_AD_UNIT_ID";
        }

        RewardedAdapter rewardAd = new RewardedAdapter(activity, adUnitId);
        // The priority is cut to an int. Zero or below means the adapter is never added to mgr,
        // which turns rewarded ads off from remote config.
        int priority = (int) config.getNumber("ads_rewarded_priority_admob");
        if (priority > 0) {
            rewardAd.priority = priority;
            rewardAd.manager = mgr;
            mgr.adapters.add(rewardAd);
        }
    }

    @Override
    public final void setSoundEnabled(boolean enabled) {
        try {
            MobileAdsSettings settings = MobileAdsSettings.getInstance();
            // Uses settingsLock, the same lock initializeAds() holds while connecting the service.
            synchronized (settings.settingsLock) {
                Guards.checkState("MobileAds.initialize() must be called prior to setting app muted state.",
                        settings.service != null);
                try {
                    // The service takes a mute flag, the inverse of enabled.
                    settings.service.t3(!enabled);
                } catch (RemoteException e) {
                    AdsLog.warn("Unable to set app mute state.", e);
                }
            }
        } catch (IllegalStateException e) {
            // ads are not initialized yet
        }
    }

    @Override
    public final AdConfig createAdConfig() {
        return new AdConfig(12);
    }

    @Override
    public final void initializeAds() {
        // When the stored gad_rdp value is 1, the LDU data processing option is set before ad
        // initialization.
        if (getSharedPreferences(PreferenceNames.defaultName(this), 0)
                .getInt("gad_rdp", DEFAULT_VALUE) == 1)
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, DEFAULT_VALUE, DEFAULT_VALUE);

        MobileAdsSettings settings = MobileAdsSettings.getInstance();
        initialization:
        {
            // initializing and initialized are checked and set under initLock, so a repeat or
            // concurrent call skips initialization. The app-open ad still loads.
            synchronized (settings.initLock) {
                if (settings.initializing) {
                    break initialization;
                }
                if (settings.initialized) {
                    break initialization;
                }
                settings.initializing = true;
            }
            synchronized (settings.settingsLock) {
                try {
                    // A RemoteException is logged and initialization goes on.
                    settings.connectService(this);
                    settings.service.Y(new Tl(settings, 1));
                    settings.service.Z1(new va());
                } catch (RemoteException e) {
                    AdsLog.error("MobileAdsSettingManager initialization failed", e);
                }
                p7.ʺ(this);
                threadChoice:
                {
                    // There are three outcomes: BACKGROUND when P7.ʺ and the p7.aa flag are both
                    // true, WORKER when P7.ʻ and that flag are true, and otherwise the calling
                    // thread.
                    if ((Boolean) P7.ʺ.ː()) {
                        k7 flag = p7.aa;
                        if ((Boolean) ClientSingletons.INSTANCE.flagReader.read(flag)) {
                            AdsLog.info("Initializing on bg thread");
                            AdsExecutors.BACKGROUND.execute(new InitializationTask(settings, this, 0));
                            break threadChoice;
                        }
                    }
                    if ((Boolean) P7.ʻ.ː()) {
                        k7 flag = p7.aa;
                        if ((Boolean) ClientSingletons.INSTANCE.flagReader.read(flag)) {
                            AdsExecutors.WORKER.execute(new InitializationTask(settings, this, 1));
                        } else {
                            AdsLog.info("Initializing on calling thread");
                            settings.startInitialization(this);
                        }
                    } else {
                        AdsLog.info("Initializing on calling thread");
                        settings.startInitialization(this);
                    }
                }
            }
        }
        loadAppOpenAd(true);
    }

    @Override
    public final void loadAppOpenAd(boolean enabled) {
        if (enabled) {
            RemoteConfigComponent appConfig =
                    (RemoteConfigComponent) AppComponents.getInstance().get(RemoteConfigComponent.class);
            // App-open ads are set up only when remote config enables them.
            if (appConfig.getConfig().getBoolean("ads_should_display_app_open")) {
                AppOpenManager.setup(this, true, "YOUR_APP_OPEN_AD_UNIT_ID", new CallbackAction(MyApplication.this, 7));
            }
        } else {
            AppOpenManager.setup(this, false, null, null);
        }
    }

    @Override
    public final void loadInterstitialAd(GameBoardActivity activity, InterstitialManager mgr, RemoteConfig config) {
        SettingsState _prefs = AppSettings.current;
        String _adUnitId = config.getString("ads_admob_interstitial_ad_unit");
        if (TextUtils.isEmpty(_adUnitId)) {
            _adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        }
        int priority = (int) config.getNumber("ads_priority_admob");
        InterstitialAdapter ad = new AdMobInterstitial(activity, _adUnitId);
        if (priority > 0) {
            // A random fraction in [0,1) is added to the integer priority, which orders equal
            // priorities at random. For example, 3 becomes a value from 3.0 up to but not
            // including 4.0, still above any 2.
            ad.priority = InterstitialAdapter.RANDOM.nextFloat() + priority;
            ad.manager = mgr;
            ((ArrayList) mgr.adapters).add(ad);
        }
        String refId = getApplicationContext().getPackageName();
        String market = null;
        // UTF-8 is always supported in Java, so the empty catch does not run in practice.
        try {
            market = "https://promo.example/promote/display.php/index.html?ref=" + refId + "&market="
                    + URLEncoder.encode("https://play.google.com/store/apps/details?id=", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        final HouseAd houseAd = new HouseAd(activity, market);
        houseAd.maxDisplays = 2;
        // Used below as whole days: 3 × 86400000 = 259200000 ms.
        houseAd.intervalDays = 3;
        SharedPreferences sharedPreferences = houseAd.context.getSharedPreferences("HouseAds", 0);
        long firstRun = sharedPreferences.getLong("PREF_FIRST_RUN", 0L);
        long lastDisplay = sharedPreferences.getLong("PREF_LAST_AD_DISPLAY", 0L);
        // The first-run time is stored once, and later calls reuse it.
        if (firstRun == 0L) {
            firstRun = System.currentTimeMillis();
            sharedPreferences.edit().putLong("PREF_FIRST_RUN", firstRun).apply();
        }
        // no initial delay after the first run
        long firstDisplay = 0 * 86400000L + firstRun;
        // With no delay, firstDisplay is never in the future, so the next display is the last one
        // plus 3 days. With no recorded display (0), that time has already passed and the ad can
        // show at once.
        if (firstDisplay > System.currentTimeMillis()) {
            houseAd.nextDisplayTime = firstDisplay;
        } else {
            houseAd.nextDisplayTime = houseAd.intervalDays * 86400000L + lastDisplay;
        }

        // Same priority rule as the AdMob adapter, read from ads_priority_house.
        int _priority = (int) config.getNumber("ads_priority_house");
        if (_priority > 0) {
            houseAd.priority = InterstitialAdapter.RANDOM.nextFloat() + _priority;
            houseAd.manager = mgr;
            ((ArrayList) mgr.adapters).add(houseAd);
        }
    }

    // runs Application.onCreate and loads AsyncTask early
    public final void preloadAsyncTask() {
        // Application.onCreate() runs here, not in onCreate(), so nothing may run before this.
        super.onCreate();
        try {
            // A load failure is ignored and startup continues.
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
            // Migration runs only below Android O and outside an instant app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !InstantAppCheck.isInstantApp(appContext)) {
                // With no database path, a lock file makes the migration run once. If the lock
                // cannot be created, fail() is called, and throw null raises a
                // NullPointerException if it returns.
                if (dbFile == null) {
                    File lockFile = new File(appContext.getFilesDir(), "instant_app_data_migration_done.lock");
                    if (lockFile.exists()) {
                        break migration;
                    }
                    try {
                        if (!lockFile.createNewFile()) {
                            InstantAppCheck.fail(new RuntimeException("Tried to create instant apps data migration lock while it already existed"));
                            throw null;
                        }
                    } catch (IOException e) {
                        InstantAppCheck.fail(e);
                        throw null;
                    }
                } else if (dbFile.exists()) {
                    // An existing database means there is nothing to migrate.
                    break migration;
                }
                MigrationClient client = new MigrationClient(appContext);
                ApiManager apiManager = client.apiManager;
                Guards.checkNotNull(apiManager);
                MigrationCall call = new MigrationCall(MigrationApi.API, apiManager);
                // The call is queued, and its result is mapped. The success and failure callbacks
                // run on the main executor.
                apiManager.callQueue.enqueue(0, call);
                PendingTask task = Guards.mapResult(call, ResultMapper.INSTANCE);
                CallbackAction onSuccess = new CallbackAction(appContext, 1);
                TaskExecutor executor = TaskExecutors.MAIN;
                task.addSuccessListener(executor, onSuccess);
                task.addFailureListener(executor, new SimpleCallback(2));
            }
        }

        // Runs once the migration is queued, without waiting for it to finish.
        AppSettings.init(this, false);

        if (DeviceProfile.CURRENT.type != 15) {
            GameManager gameManager;
            try {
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
