/*
 * Level selector that draws a themed animated background behind the base selector and points its
 * levels at GameBoardActivity. onCreate reads two remote settings before running the base
 * onCreate: one chooses episode mode and the other supplies a theme when none has been saved. The
 * background is paused and its sound pool released on pause, resumed on resume, and its animator
 * released on destroy.
 */
package com.garvorix.shooter.gui;

import android.media.SoundPool;
import android.os.Bundle;

import app.common.core.RemoteConfigHelper;
import app.common.core.RemoteConfigReader;
import app.game.GameSettings;
import app.sprite.EpisodeRegistry;
import app.ui.gameover.ThemeUtils;
import app.levelselect.EpisodeData;

import com.garvorix.shooter.R;
import com.garvorix.utils.games.theme.BackgroundThemeView;

public class LevelSelectorActivity extends app.levelselect.LevelSelectorActivity {

    public BackgroundThemeView backgroundThemeView;
    public boolean trailViewEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults are loaded before the first read, so a key with no fetched value still has a
        // value.
        RemoteConfigHelper.initDefaults(this, false, R.xml.remote_config_defaults);
        RemoteConfigReader config = new RemoteConfigReader(this);
        // Read before super.onCreate, so the flag already holds its value if the base setup calls
        // isEpisodeMode.
        trailViewEnabled = config.getBoolean("ui_level_selector_trail_view");

        super.onCreate(savedInstanceState);

        backgroundThemeView = findViewById(R.id.backgroundThemeView);
        final int savedTheme = new GameSettings(this).backgroundTheme;
        // A saved theme other than 0 takes priority; 0 falls back to the theme named by remote
        // config. The theme is picked only once here, not again on resume.
        final int backgroundTheme = savedTheme != 0 ?
                savedTheme :
                ThemeUtils.themeIdFor(config.getString("ui_background_theme"));
        backgroundThemeView.setBackgroundThemeType(backgroundTheme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backgroundThemeView.animator.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        backgroundThemeView.animator.pause();
        SoundPool soundPool = backgroundThemeView.soundPool;
        // The field is set to null after release, so the null check skips a pool that is already
        // released on the next pause.
        if (soundPool != null) {
            soundPool.release();
            backgroundThemeView.soundPool = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        backgroundThemeView.resume();
    }

    @Override
    public boolean isEpisodeMode() {
        return trailViewEnabled;
    }

    @Override
    public EpisodeData getEpisodeData(int episodeId) {
        return EpisodeRegistry.episodesById.get(episodeId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.level_selector_layout;
    }

    @Override
    public Class<?> getLevelClass() {
        return GameBoardActivity.class;
    }

    @Override
    public boolean isUnlockAllEnabled() {
        return false;
    }
}
