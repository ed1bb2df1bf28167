/*
 * Shows the puzzle episode set, then opens the same level selector that the classic episodes use.
 */
package com.garvorix.shooter.gui;

import app.sprite.EpisodeRegistry;
import app.levelselect.EpisodeData;
import app.levelselect.EpisodeSelectorActivity2;

public class PuzzleEpisodeSelectorActivity extends EpisodeSelectorActivity2 {

    @Override
    public EpisodeData[] getEpisodes() {
        return EpisodeRegistry.puzzleEpisodes;
    }

    @Override
    public Class<?> getPlayActivityClass() {
        return LevelSelectorActivity.class;
    }
}
