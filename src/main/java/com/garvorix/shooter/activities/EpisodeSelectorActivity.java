package com.garvorix.shooter.activities;

import app.sprite.EpisodeRegistry;

import app.levelselect.EpisodeData;

import app.levelselect.EpisodeSelectorActivity2;

/**
 * Episode selector that lists the regular episode array from EpisodeRegistry.
 */
public class EpisodeSelectorActivity extends EpisodeSelectorActivity2 {
    @Override
    public final EpisodeData[] getEpisodes() {
        return EpisodeRegistry.classicEpisodes;
    }

    @Override
    public Class<?> getPlayActivityClass() {
        return LevelSelectorActivity.class;
    }
}
