/*
 * Main menu on top of the sign-in menu base that draws the same themed, animated background as the
 * level selector. Unlike the selector, it picks the theme again on each resume, so a theme saved
 * in settings shows as soon as the user comes back to the menu.
 */
package com.garvorix.shooter.gui;

import android.media.SoundPool;
import android.os.Bundle;

import app.common.core.RemoteConfigHelper;
import app.common.core.RemoteConfigReader;
import app.game.GameSettings;
import app.game.ads.MenuSignInActivity;
import app.ui.gameover.ThemeUtils;

import com.garvorix.shooter.R;
import com.garvorix.utils.games.theme.BackgroundThemeView;

public class MenuActivity extends MenuSignInActivity {

    public BackgroundThemeView backgroundThemeView;
    public RemoteConfigReader remoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteConfigHelper.initDefaults(this, false, R.xml.remote_config_defaults);
        // Kept in a field because onResume reads the theme key from it each time.
        remoteConfig = new RemoteConfigReader(this);

        backgroundThemeView = findViewById(R.id.backgroundThemeView);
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
        // Released on each pause; the null assignment keeps the next pause from releasing it
        // again.
        if (soundPool != null) {
            soundPool.release();
            backgroundThemeView.soundPool = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final int savedTheme = new GameSettings(this).backgroundTheme;
        // A saved theme other than 0 wins; otherwise the remote value is mapped to a theme id.
        final int backgroundTheme = savedTheme != 0 ?
                savedTheme :
                ThemeUtils.themeIdFor(remoteConfig.getString("ui_background_theme"));
        backgroundThemeView.setBackgroundThemeType(backgroundTheme);
        backgroundThemeView.resume();
    }
}
