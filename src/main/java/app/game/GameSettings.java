/*
 * Loads game preferences from the default shared preferences into public fields: sound, hint
 * count, aim display options, background theme and ad state. The hint count has its own path. When
 * no count is stored, it is set to 171 after a query on the level score database. A stored count
 * above 171 is reset to 171 unless a check value saved under the sound volume key matches it.
 * saveRewardedExtraMoves is the only writer here, and the other fields change only when load runs.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.core.settings.BaseSettings;
import app.levelselect.LevelScoreStore;
import app.util3.PreferenceStore;

import com.garvorix.shooter.R;

public class GameSettings extends BaseSettings {
    public int backgroundTheme;
    public boolean aimArrowEnabled;
    public boolean shootingTraceEnabled;

    public boolean soundSettingsLoaded;

    public long timeWithoutAds;
    public boolean rewardedExtraMovesGranted;
    public boolean adsRemoved;

    @Override
    public void load(Context context) {
        // Sound
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        soundEnabled = sharedPref.getBoolean(context.getString(R.string.pref_sound_play_key), true);

        sharedPref.getLong(context.getString(R.string.pref_last_cloud_sync_milli_key), 0L);

        sharedPref.getInt(context.getString(R.string.pref_gifts_count_date), 0);
        sharedPref.getInt(context.getString(R.string.pref_gifts_count_value), 0);

        // Hints
        hintsCount = sharedPref.getInt(context.getString(R.string.pref_hints_count_key), -1);
        // A missing key reads as -1, so this marks a first load; any stored count, even 0, skips
        // this branch.
        if (hintsCount == -1) {
            LevelScoreStore dbHelper = new LevelScoreStore(context);

            try {
                Cursor cursor = dbHelper.database.rawQuery("SELECT SUM(stars) AS starsSum FROM EpisodeLevelScores", null);
                try {
                    if (cursor.moveToNext()) {
                        cursor.getInt(cursor.getColumnIndex("starsSum"));
                    }
                } finally {
                    // Closed in its own finally so the cursor is released even if the column
                    // lookup throws; the helper itself is closed by the outer finally.
                    LevelScoreStore.closeCursor(cursor);
                }

                // The first-load count is 171 whatever the star sum is.
                hintsCount = 171;
                saveHints(context, 0);
            } finally {
                dbHelper.close();
            }
        } else if (hintsCount > 171) {
            // Reset the hints when the stored check value does not match the count.
            if (sharedPref.getInt(context.getString(R.string.pref_sound_volume_key), 0)
                    != (Float.valueOf((hintsCount + 4.235f) * 5.4325f).hashCode())) {
                // Counts of 171 or less are never checked. Above that, the value under the sound
                // volume key must equal the hashCode of the Float (hintsCount + 4.235f) * 5.4325f.
                hintsCount = 171;
                saveHints(context, 0);
            }
        }

        // Display
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        aimArrowEnabled = sharedPref.getBoolean(context.getString(R.string.pref_aim_type_arrow_key), true);
        shootingTraceEnabled = sharedPref.getBoolean(context.getString(
                R.string.pref_aim_type_shooting_trace_key), true);

        // Set true on every load, after the sound and aim preferences are read.
        soundSettingsLoaded = true;

        String backgroundThemeStr = sharedPref.getString(context.getString(
                R.string.pref_background_theme_key), "0");
        // Only the strings "1", "2" and "3" select a theme; the default "0" and any other stored
        // value, e.g. "7", give theme 0.
        if ("1".equals(backgroundThemeStr)) {
            backgroundTheme = 1;
        } else if ("2".equals(backgroundThemeStr)) {
            backgroundTheme = 2;
        } else if ("3".equals(backgroundThemeStr)) {
            backgroundTheme = 3;
        } else {
            backgroundTheme = 0; // default.
        }

        // Ads
        PreferenceStore prefStore = new PreferenceStore(sharedPref);
        // isAdCooldownOver in AdsBaseActivity compares this timestamp with
        // System.currentTimeMillis(); the default 0 is already in the past, so there is no ad-free
        // time.
        timeWithoutAds = prefStore.getLong("PREF_TIME_WITHOUT_ADS_KEY", 0L);

        rewardedExtraMovesGranted = prefStore.getBoolean("PREF_REWARDED_VIDEO_WATCHED_EXTRA_MOVES",
                false);

        adsRemoved = prefStore.getBoolean("iap_purchased_remove_ads", false);
    }

    public GameSettings(Context context) {
        super(context);
    }

    /** Unloaded settings; load(Context) reads them. */
    public GameSettings() {
    }

    /**
     * Sets the field first, then writes the flag as a long, 1L for true and 0L for false. It uses
     * the key that load reads back as a boolean through PreferenceStore, and commits through the
     * wrapped editor.
     */
    public void saveRewardedExtraMoves(Context context, boolean rewardedExtraMoves) {
        this.rewardedExtraMovesGranted = rewardedExtraMoves;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        PreferenceStore prefStore = new PreferenceStore(sharedPref);
        PreferenceStore.Editor editor = prefStore.edit();
        editor.putLong("PREF_REWARDED_VIDEO_WATCHED_EXTRA_MOVES", rewardedExtraMovesGranted ? 1L : 0L);
        editor.editor.commit();
    }
}
