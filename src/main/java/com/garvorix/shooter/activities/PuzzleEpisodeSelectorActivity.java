package com.garvorix.shooter.activities;

import app.sprite.EpisodeRegistry;

import app.levelselect.EpisodeData;

import app.levelselect.EpisodeSelectorActivity2;

/**
 * Episode selector that lists the puzzle episode array from EpisodeRegistry.
 */
public class PuzzleEpisodeSelectorActivity extends EpisodeSelectorActivity2 {
    @Override
    public final EpisodeData[] getEpisodes() {
        return EpisodeRegistry.puzzleEpisodes;
    }

    @Override
    public Class<?> getPlayActivityClass() {
        return LevelSelectorActivity.class;
    }
}
