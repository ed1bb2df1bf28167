package com.garvorix.shooter.gui;

import app.game.LevelInfo;
import app.game.ads.BaseGameActivity;
import app.sprite.EpisodeRegistry;

public class GameBoardActivity extends BaseGameActivity {

    @Override
    public String getInterstitialAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public LevelInfo loadLevelData(int episodeId) {
        // Uses the same episodesById lookup as LevelSelectorActivity.getEpisodeData, keyed here by
        // episode id.
        return EpisodeRegistry.episodesById.get(episodeId);
    }
}
