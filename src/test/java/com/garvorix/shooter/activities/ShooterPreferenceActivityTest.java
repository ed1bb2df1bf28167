/*
 * Robolectric tests for the settings screen built from ShooterPreferenceActivity. The first test
 * checks the type of each preference and the theme list's values and summary. It also checks that
 * a credit row's click listener starts a view intent carrying that row's link. The second test
 * changes values on the screen, then reads them back through GameSettings and through a game board
 * started the way LevelSelectorActivity starts one. That test depends on the screen's setters
 * writing to the preferences before GameSettings or the board is built.
 */
package com.garvorix.shooter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import app.game.GameSettings;
import app.levelselect.LevelSelectorActivity;
import app.sprite.BubbleGameView;

import com.garvorix.shooter.R;
import com.garvorix.shooter.gui.GameBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShooterPreferenceActivityTest {

    /**
     * Looks a preference up by the string resource that holds its key, so the tests follow the key
     * strings and not fixed text.
     */
    private Preference find(ShooterPreferenceActivity activity, int keyId) {
        return activity.findPreference(activity.getString(keyId));
    }

    @Test
    public void showsItsPreferencesAndACreditRowOpensItsLink() {
        ShooterPreferenceActivity activity = Robolectric.buildActivity(ShooterPreferenceActivity.class).setup().get();

        assertTrue(find(activity, R.string.pref_sound_play_key) instanceof CheckBoxPreference);
        assertTrue(find(activity, R.string.pref_aim_type_arrow_key) instanceof CheckBoxPreference);
        assertTrue(find(activity, R.string.pref_aim_type_shooting_trace_key) instanceof CheckBoxPreference);
        ListPreference theme = (ListPreference) find(activity, R.string.pref_background_theme_key);
        // Entry value 3 must be the string "3". Because this test sets no theme, the summary shows
        // the entry for the value the list starts with, "Automatic".
        assertEquals("3", theme.getEntryValues()[3].toString());
        assertEquals("Automatic", theme.getSummary().toString());

        PreferenceGroup credits = (PreferenceScreen) find(activity, R.string.pref_credits_key);
        // The credits screen must hold exactly three rows, so adding or removing a credit row
        // changes this count.
        assertEquals(3, credits.getPreferenceCount());
        Preference confetti = find(activity, R.string.pref_credits_confetti_lib_key);
        // The listener is called directly instead of through a click, and it must return true to
        // mark the click as handled. The intent it started is then taken from the shadow's queue.
        assertTrue(confetti.getOnPreferenceClickListener().onPreferenceClick(confetti));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.pref_credits_confetti_lib_url), opened.getDataString());
    }

    @Test
    public void valuesSetOnTheScreenReachTheGame() {
        ShooterPreferenceActivity activity = Robolectric.buildActivity(ShooterPreferenceActivity.class).setup().get();
        ((CheckBoxPreference) find(activity, R.string.pref_sound_play_key)).setChecked(false);
        ((CheckBoxPreference) find(activity, R.string.pref_aim_type_arrow_key)).setChecked(false);
        ListPreference theme = (ListPreference) find(activity, R.string.pref_background_theme_key);
        // Setting the value "2" must switch the summary to Winter, which shows that the summary
        // follows the value.
        theme.setValue("2");
        assertEquals("Winter", theme.getSummary().toString());

        // GameSettings is built after the changes, so it reads the stored values: the theme string
        // "2" comes back as the integer 2.
        GameSettings settings = new GameSettings(activity);
        assertFalse(settings.soundEnabled);
        assertEquals(2, settings.backgroundTheme);

        // The aim checkboxes reach the game view's renderer: the arrow is off, the trace stays on.
        LevelSelectorActivity.startLevelActivity(activity, GameBoardActivity.class, 100, 1);
        // The intent the selector queued, for episode 100 and level 1, is replayed into a new
        // GameBoardActivity, so the board starts the same way a real launch starts it.
        ActivityController<GameBoardActivity> game = Robolectric.buildActivity(GameBoardActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        BubbleGameView view = game.get().gameView.gameEngine;
        assertFalse(view.arrowVisible);
        assertTrue(view.showAimGuide);
        // This class has no @After hook, so the board is taken down here to stop it running after
        // the test.
        game.pause().stop().destroy();
    }
}
