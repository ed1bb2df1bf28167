package com.garvorix.shooter.activities;

import catalog.EpisodeCatalog;

import game.Episode;

import levels.EpisodeSelectorBase;

/**
 * Episode selector that lists the regular episode array from EpisodeCatalog.
 */
public class EpisodeSelectorActivity extends EpisodeSelectorBase {
    @Override
    public final Episode[] getEpisodes() {
        return EpisodeCatalog.episodes;
    }
}
