/*
 * Runs the level selector screen on top of the shared level-select base class. It reads a remote
 * flag that decides isEpisodeMode and picks a background theme from local settings or a remote
 * value. It also keeps the animated background view in step with the activity's lifecycle. Episode
 * data comes from the registry's id lookup, and levels open in GameBoardActivity.
 */
package com.garvorix.shooter.activities;

import app.common.core.RemoteConfigReader;
import app.game.GameSettings;
import app.sprite.EpisodeRegistry;
import app.levelselect.EpisodeData;

import android.os.Bundle;

import com.garvorix.shooter.R;
import com.garvorix.utils.games.theme.BackgroundThemeView;

/**
 * Level selector screen with a themed background.
 */

public class LevelSelectorActivity extends app.levelselect.LevelSelectorActivity
{
    public boolean trailViewEnabled;
    public BackgroundThemeView backgroundThemeView;
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
        RemoteConfigReader settings = new RemoteConfigReader(this);
        
        // Set before super.onCreate, so isEpisodeMode already returns the remote value if the base
        // class asks for it during creation.
        trailViewEnabled = settings.getBoolean("ui_level_selector_trail_view");
        
		super.onCreate(savedInstanceState);
		
		backgroundThemeView = (BackgroundThemeView)
		        findViewById(R.id.backgroundThemeView);
        
        GameSettings themePreferences = new GameSettings(this);
        themePreferences.load(this);
        
        int themeType = themePreferences.backgroundTheme;
        // A stored theme of 0 means none was chosen, and the remote "ui_background_theme" value
        // then decides: "winter" gives 2, "dark" gives 3, and any other value, null included,
        // gives 1.
        if (themeType != 0) {
            backgroundThemeView.setBackgroundThemeType(themeType);
        }
        else {
            String theme_ui = settings.getString("ui_background_theme");
    
            int themeTypeID = 1;
            if ("winter".equals(theme_ui)) {
                themeTypeID = 2;
            }
            else if ("dark".equals(theme_ui)) {
                themeTypeID = 3;
            }
    
            backgroundThemeView.setBackgroundThemeType(themeTypeID);
        }
	}
	
	@Override
	public final void onDestroy() {
	    super.onDestroy();
	    
	    backgroundThemeView.release();
	}
	
	@Override
	public final void onPause() {
	    super.onPause();
	    
	    backgroundThemeView.cachedRenderer.pause();
	}
	
	@Override
	public final void onResume() {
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
}
