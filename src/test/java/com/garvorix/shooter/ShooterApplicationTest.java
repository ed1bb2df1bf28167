package com.garvorix.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import app.common.core.RemoteConfigReader;
import app.core.RemoteConfig;
import app.game.common.LevelTuning;
import app.ui.gameover.ThemeUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShooterApplicationTest {

    @Test
    public void startSetsUserPropertiesAndRemoteConfigDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ShooterApplication);

        Map<String, String> properties = FirebaseAnalytics.getInstance(app).userProperties;
        long installTime = Long.parseLong(properties.get("install_time"));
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
        assertEquals("", config.getString("no_such_key"));
        assertEquals(false, config.getBoolean("no_such_key"));
        assertEquals(0L, config.getLong("no_such_key"));
        // An empty theme gives theme 1; a missing tuning key keeps the level's own move count.
        assertEquals(1, ThemeUtils.themeIdFor(config.getString("ui_background_theme")));
        assertEquals(25, LevelTuning.adjust(config, new String[] {"no_such_key", null, null}, 25, 1, 4));
    }
}
