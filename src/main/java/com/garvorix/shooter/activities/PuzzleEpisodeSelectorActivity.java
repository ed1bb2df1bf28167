package com.garvorix.shooter.activities;

import catalog.EpisodeCatalog;

import game.Episode;

import levels.EpisodeSelectorBase;

/**
 * Episode selector that lists the puzzle episode array from EpisodeCatalog.
 */
public class PuzzleEpisodeSelectorActivity extends EpisodeSelectorBase {
    @Override
    public final Episode[] getEpisodes() {
        return EpisodeCatalog.puzzleEpisodes;
    }
}
