/*
 * Runs MyApplication under Robolectric and checks what its start-up and ad setup leave behind.
 * That covers analytics user properties, remote-config defaults and fallbacks, ad SDK options and
 * the ad adapters built with their priorities. It also covers the app-open ad cycle as activities
 * come and go, and the one-time instant-app data request below Oreo. Most checks read state
 * recorded on SDK classes, such as analytics events, log tags and settings, so counts build up
 * within a test. A test that needs a fresh start resets the relevant static first.
 */
package com.garvorix.shooter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;

import admob.AppOpenManager;

import app.common.core.RemoteConfigReader;
import app.core.RemoteConfig;
import app.game.common.LevelTuning;
import app.rewarded.RewardClient;
import app.rewarded.providers.admob.AdMobRewardedProvider;
import app.ui.gameover.ThemeUtils;

import com.facebook.ads.AdSettings;
import com.garvorix.shooter.gui.MenuActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Map;

import mediation.AdManager;
import mediation.house.ads.HouseAdProvider;
import mediation.network.admob.AdMobInterstitialProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * The Robolectric application, cast to MyApplication; Robolectric has already created it
     * before each test runs.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Counts the logged analytics events with this name, across everything logged so far in the
     * test.
     */
    private static int count(String event) {
        int n = 0;
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events) {
            n += e.first.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startSetsUserPropertiesAndRemoteConfigDefaults() {
        Map<String, String> properties = FirebaseAnalytics.getInstance(app).userProperties;
        long installTime = Long.parseLong(properties.get("install_time"));
        // install_time_sec is install_time divided by 1000 with the remainder dropped, so 1234567
        // gives 1234.
        assertEquals(Long.toString(installTime / 1000), properties.get("install_time_sec"));
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), properties.get("android_version"));
        assertEquals(Build.DEVICE, properties.get("build_device"));
        assertEquals(Build.MODEL, properties.get("build_model"));
        assertEquals("Unknown", properties.get("carrier"));

        // The defaults file is read at start: a key it sets to true reads true.
        assertTrue(new RemoteConfig(app).getBoolean("ads_should_display"));
    }

    @Test
    public void missingOrEmptyRemoteKeysFallBack() {
        RemoteConfigReader config = new RemoteConfigReader(RuntimeEnvironment.getApplication());
        // A key with no default reads as an empty string, false and 0.
        assertEquals("", config.getString("no_such_key"));
        assertEquals(false, config.getBoolean("no_such_key"));
        assertEquals(0L, config.getLong("no_such_key"));
        // An empty theme gives theme 1; a missing tuning key keeps the level's own move count.
        assertEquals(1, ThemeUtils.themeIdFor(config.getString("ui_background_theme")));
        // A missing key in the first slot of the array leaves the move count of 25 unchanged.
        assertEquals(25, LevelTuning.adjust(config, new String[] {"no_such_key", null, null}, 25, 1, 4));
    }

    @Test
    public void adsStartOnceWithLduOnlyForGadRdpAndFollowTheSound() {
        // Clears any earlier options so the first call's result can be seen on its own.
        AdSettings.setDataProcessingOptions(new String[0], 0, 0);
        app.initializeAds();
        // With no gad_rdp preference, no data-processing options are set.
        assertEquals(0, AdSettings.getDataProcessingOptions().length);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("gad_rdp", 1).commit();
        app.initializeAds();
        assertArrayEquals(new String[] {"LDU"}, AdSettings.getDataProcessingOptions());
        // Two initializeAds calls produce one MobileAds log line: the second call does not start
        // the SDK again.
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());

        // The sound switch also sets the MobileAds app-muted flag, in the opposite sense.
        app.setSoundEnabled(false);
        assertTrue(MobileAds.isAppMuted());
        app.setSoundEnabled(true);
        assertFalse(MobileAds.isAppMuted());
    }

    @Test
    public void gameScreenAdaptersTakeTheirPrioritiesFromRemoteConfig() {
        Activity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A house ad last shown one day ago.
        long lastShown = System.currentTimeMillis() - 86400000L;
        app.getSharedPreferences("HouseAds", 0).edit().putLong("PREF_LAST_AD_DISPLAY", lastShown).commit();
        RemoteConfig config = new RemoteConfig(activity);

        AdManager interstitials = new AdManager();
        app.initInterstitialAds(activity, interstitials, config);
        // Two interstitial adapters, in order: AdMob first, then the house ad.
        assertEquals(2, interstitials.providers.size());
        AdMobInterstitialProvider admob = (AdMobInterstitialProvider) interstitials.providers.get(0);
        // Priorities are checked as ranges, so a fractional part inside the range passes.
        assertTrue(admob.priority >= 2 && admob.priority < 3);
        assertSame(interstitials, admob.manager);
        HouseAdProvider house = (HouseAdProvider) interstitials.providers.get(1);
        assertTrue(house.priority >= 1 && house.priority < 2);
        // the first display waits two days after the first run
        long firstRun = app.getSharedPreferences("HouseAds", 0).getLong("PREF_FIRST_RUN", 0);
        assertTrue(firstRun > 0);
        // Here both rules give about now + 2 days: the first-run wait of two days, and a three-day
        // gap after a display one day ago. The assert pins the first-run value.
        assertEquals(firstRun + 2 * 86400000L, house.nextDisplayTime);

        RewardClient rewarded = new RewardClient();
        app.initRewardedAds(activity, rewarded, config);
        AdMobRewardedProvider video = (AdMobRewardedProvider) rewarded.providers.get(0);
        assertEquals(1, video.priority);
        assertSame(rewarded, video.client);
        // The rewarded adapter keeps the ad unit string exactly as configured.
        assertEquals("YOUR_REWARDED_AD_UNIT_ID", video.adUnit);

        // a priority of 0 turns an adapter off
        Map<String, String> values = ReflectionHelpers.getField(
                com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance(), "defaults");
        // Writing into the remote-config defaults map by reflection changes what RemoteConfig
        // returns for these keys for the rest of this test.
        values.put("ads_priority_admob", "0");
        values.put("ads_rewarded_priority_admob", "0");
        // Moving the first run back three days puts its two-day wait in the past, so the display
        // time now follows the last display: lastShown + 3 days.
        app.getSharedPreferences("HouseAds", 0).edit().putLong("PREF_FIRST_RUN", firstRun - 3 * 86400000L).commit();
        interstitials = new AdManager();
        app.initInterstitialAds(activity, interstitials, config);
        assertEquals(1, interstitials.providers.size());
        assertEquals(lastShown + 3 * 86400000L, ((HouseAdProvider) interstitials.providers.get(0)).nextDisplayTime);
        rewarded = new RewardClient();
        app.initRewardedAds(activity, rewarded, config);
        // The only rewarded adapter is at priority 0, so the client gets none.
        assertTrue(rewarded.providers.isEmpty());
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesToTheFrontUntilAdsAreOff() {
        // As in a new process: the start-up registers a fresh manager and its tracker.
        AppOpenManager.instance = null;
        // onCreate runs again on the same application so the new manager is registered.
        app.onCreate();
        app.initializeAds();
        assertEquals(1, count("ads_interstitial_admob_app_open_loaded"));

        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        // Opening the menu shows the ad, closes it and loads the next one, which brings the loaded
        // count to 2.
        assertEquals(1, count("ads_interstitial_admob_app_open_shown"));
        assertEquals(1, count("ads_interstitial_admob_app_open_closed"));
        assertEquals(2, count("ads_interstitial_admob_app_open_loaded"));

        // Going to the background and back shows the reloaded ad.
        menu.pause().stop().start();
        assertEquals(2, count("ads_interstitial_admob_app_open_shown"));

        // After loadAppOpenAd(false), another return to the front shows nothing new.
        app.loadAppOpenAd(false);
        menu.stop().start();
        assertEquals(2, count("ads_interstitial_admob_app_open_shown"));
    }

    @Test
    public void instantAppDataIsAskedForOnceBelowOreoUnlessTheDatabaseExists() throws Exception {
        // A second application on the same base context whose database path is null, so start-up
        // cannot look for the database file.
        MyApplication noDatabasePath = new MyApplication() {
            {
                attachBaseContext(app.getBaseContext());
            }

            @Override
            public File getDatabasePath(String name) {
                return null;
            }
        };
        int sdk = Build.VERSION.SDK_INT;
        // Reports Android 7.1, below Oreo; the finally block puts the real value back so later
        // tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // Both start-ups (InstallTrackingApplication's, then this one's) ask, with no database yet.
            app.initStartup();
            assertEquals(2, ShadowLog.getLogsForTag("InstantAppsClient").size());
            File db = app.getDatabasePath("LevelRecords.db");
            db.getParentFile().mkdirs();
            assertTrue(db.createNewFile());
            // Once the database file exists, start-up no longer asks.
            app.initStartup();
            assertEquals(2, ShadowLog.getLogsForTag("InstantAppsClient").size());

            // With no database path, the lock file lets the migration run once.
            noDatabasePath.initStartup();
            assertTrue(new File(app.getFilesDir(), "instant_app_data_migration_done.lock").exists());
            assertEquals(3, ShadowLog.getLogsForTag("InstantAppsClient").size());
            // The lock file now exists, so a second start-up does not ask again.
            noDatabasePath.initStartup();
            assertEquals(3, ShadowLog.getLogsForTag("InstantAppsClient").size());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
