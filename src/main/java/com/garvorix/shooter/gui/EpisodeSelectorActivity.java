/*
 * Shows the classic episode set and opens the level selector for the chosen episode.
 */
package com.garvorix.shooter.gui;

import app.sprite.EpisodeRegistry;
import app.levelselect.EpisodeData;
import app.levelselect.EpisodeSelectorActivity2;

public class EpisodeSelectorActivity extends EpisodeSelectorActivity2 {
    @Override
    public EpisodeData[] getEpisodes() {
        return EpisodeRegistry.classicEpisodes;
    }

    @Override
    public Class<?> getPlayActivityClass() {
        return LevelSelectorActivity.class;
    }
}
