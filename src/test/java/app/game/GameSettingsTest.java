/*
 * Robolectric checks of how GameSettings reads the hint count and the background theme from the
 * default shared preferences, each test starting from empty preferences.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvorix.shooter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Commits a hint count together with its check value, stored under pref_sound_volume_key, then
     * reads hintsCount from a fresh GameSettings.
     */
    private int hintsAfterLoad(int stored, int check) {
        prefs.edit().putInt(context.getString(R.string.pref_hints_count_key), stored)
                .putInt(context.getString(R.string.pref_sound_volume_key), check).commit();
        return new GameSettings(context).hintsCount;
    }

    @Test
    public void hintCountIsCheckedAgainstItsStoredCheckValue() {
        GameSettings first = new GameSettings(context);
        // With nothing stored, the count is 171.
        assertEquals(171, first.hintsCount);
        // The saved count and check value load back unchanged.
        first.saveHints(context, 29);
        // The reload reads 200, which is 29 more than the 171 loaded first.
        assertEquals(200, new GameSettings(context).hintsCount);

        // A count whose check value doesn't match falls back to 171.
        assertEquals(171, hintsAfterLoad(200, 12345));
        // The fallback is also written over the stored count.
        assertEquals(171, prefs.getInt(context.getString(R.string.pref_hints_count_key), -1));
        // The pair 50 and 0 passes the check, so 50 is kept.
        assertEquals(50, hintsAfterLoad(50, 0));
    }

    @Test
    public void themeValuesOneToThreeAreKeptAndAnythingElseIsZero() {
        String key = context.getString(R.string.pref_background_theme_key);
        String[] stored = {"1", "2", "3", "0", "4", "dark"};
        int[] expected = {1, 2, 3, 0, 0, 0};
        for (int i = 0; i < stored.length; i++) {
            prefs.edit().putString(key, stored[i]).commit();
            // The stored string serves as the failure message, naming the failing input; "dark"
            // must give 0 rather than throw.
            assertEquals(stored[i], expected[i], new GameSettings(context).backgroundTheme);
        }
    }
}
