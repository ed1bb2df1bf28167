/*
 * Checks that HighscoresDisplayActivity lists one level's scores from the Highscores table in the
 * chosen order and up to a limit, both taken from intent extras. The @Before method writes four
 * rows straight into the store's database: three for level "1", one with an unreadable date, and
 * one for level "2". Each test reads the list adapter's row maps. Scores are shown rounded (980.6
 * becomes "981"), dates go through dateFormat, and a date that cannot be read shows as empty.
 */
package com.garvorix.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.util3.HighscoreStore;

import com.garvorix.shooter.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighscoresDisplayActivityTest {

    @Before
    public void fillHighscores() {
        Context context = RuntimeEnvironment.getApplication();
        // Rows go straight into the SQLite database, so any date text can be stored, even "not a
        // date".
        HighscoreStore.HighscoreDatabase store = new HighscoreStore(context, false, 2).new HighscoreDatabase(context);
        SQLiteDatabase db = store.db;
        insert(db, "1", "2024-05-01 10:00:00", 150f);
        insert(db, "1", "2024-05-02 10:00:00", 980.6f);
        insert(db, "1", "not a date", 40f);
        // Level 2's 5000 is the highest score of all, so it shows up if rows from other levels
        // leak into level 1.
        insert(db, "2", "2024-05-03 10:00:00", 5000f);
        // Closed before the activity opens the database itself.
        db.close();
    }

    private static void insert(SQLiteDatabase db, String level, String date, float score) {
        ContentValues row = new ContentValues();
        row.put("level", level);
        row.put("date", date);
        row.put("who", "me");
        row.put("score", score);
        db.insert("Highscores", null, row);
    }

    private static HighscoresDisplayActivity start(boolean highestFirst, int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighscoresDisplayActivity.class)
                .putExtra("EXTRA_LEVEL", "1")
                .putExtra("EXTRA_LEVEL_NAME", "Level 1")
                .putExtra("EXTRA_HIGHEST_FIRST", highestFirst)
                .putExtra("EXTRA_MAX_RESULTS", max);
        return Robolectric.buildActivity(HighscoresDisplayActivity.class, intent).setup().get();
    }

    private static String cell(ListAdapter adapter, int row, String key) {
        return ((Map<?, ?>) adapter.getItem(row)).get(key).toString();
    }

    @Test
    public void showsTheBestScoresOfTheLevel() {
        // Highest first with at most 2 rows: level 1 holds 980.6, 150 and 40, so the list shows
        // 981 and 150.
        HighscoresDisplayActivity activity = start(true, 2);
        assertEquals("Level 1", ((TextView) activity.findViewById(R.id.level_text_current)).getText().toString());
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.score_list)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("1.", cell(adapter, 0, "ITEM_HIGHSCORE_POSITION"));
        assertEquals("981", cell(adapter, 0, "ITEM_HIGHSCORE_SCORE"));
        assertEquals("2.", cell(adapter, 1, "ITEM_HIGHSCORE_POSITION"));
        assertEquals("150", cell(adapter, 1, "ITEM_HIGHSCORE_SCORE"));
        // The expected text uses the activity's own dateFormat; GregorianCalendar months count
        // from 0, so month 4, day 1, 10:00 is the stored date of the 150 row.
        assertEquals(HighscoresDisplayActivity.dateFormat.format(new java.util.GregorianCalendar(2024, 4, 1, 10, 0).getTime()),
                cell(adapter, 1, "ITEM_HIGHSCORE_DATE"));
    }

    @Test
    public void lowestFirstOrdersUpAndAnUnreadableDateShowsEmpty() {
        // Lowest first with room for 10 gives all three level 1 rows: 40, 150, 981. The 40 row's
        // unreadable date shows as empty.
        ListAdapter adapter = ((ListView) start(false, 10).findViewById(R.id.score_list)).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("40", cell(adapter, 0, "ITEM_HIGHSCORE_SCORE"));
        assertEquals("", cell(adapter, 0, "ITEM_HIGHSCORE_DATE"));
        assertEquals("150", cell(adapter, 1, "ITEM_HIGHSCORE_SCORE"));
        assertEquals("981", cell(adapter, 2, "ITEM_HIGHSCORE_SCORE"));
    }
}
