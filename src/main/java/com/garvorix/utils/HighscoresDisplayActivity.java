package com.garvorix.utils;

import app.util3.HighScore;
import app.util3.HighscoreStore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvorix.shooter.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This activity is used to show the highest scores achieved for a level.
 * <p>
 * Expects the following extras in the intent:
 * <ul>
 * <li>(String) EXTRA_LEVEL: The level whose scores are shown.
 * <li>(String) EXTRA_LEVEL_NAME: The name of the level to display.
 * <li>(boolean) EXTRA_HIGHEST_FIRST: Set the order how the score should be
 * displayed.
 * <li>(int) EXTRA_MAX_RESULTS: How many scores to show.
 * <li>(String) EXTRA_SCORE_DISPLAY_FORMAT: A format string which is used to
 * display the score, which is passed as a float. Default is "%.0f".
 * </ul>
 */
public class HighscoresDisplayActivity extends Activity {

	public static final DateFormat dateFormat;
	public static final NumberFormat integerFormat;

	static {
		// getInstance uses the SHORT style for both date and time in the default locale.
		dateFormat = DateFormat.getInstance();

		integerFormat = NumberFormat.getIntegerInstance();
		// Without grouping, position 1000 shows as "1000." and not "1,000.".
		integerFormat.setGroupingUsed(false);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscores);

		// Extract information from the intent
		final Bundle extras = getIntent().getExtras();
		// The intent must carry extras, or this throws. A missing EXTRA_MAX_RESULTS reads as 0,
		// and missing strings read as null.
		final String level = extras.getString("EXTRA_LEVEL");
		final String levelName = extras.getString("EXTRA_LEVEL_NAME");
		final boolean highestFirst = extras
				.getBoolean("EXTRA_HIGHEST_FIRST");
		final int maxResults = extras
				.getInt("EXTRA_MAX_RESULTS");
		String scoreDisplayFormat = extras
				.getString("EXTRA_SCORE_DISPLAY_FORMAT");
		// With the default, a score of 1234.6 shows as "1235".
		if (scoreDisplayFormat == null)
			scoreDisplayFormat = "%.0f";

		// Show the level name
		((TextView) findViewById(R.id.level_text_current))
		.setText(levelName);

		List<HighScore> records;
		HighscoreStore.HighscoreDatabase hsrDB = null;
		// The database is closed in finally even if the query throws. The exception then
		// propagates and records is never used.
		try {
			hsrDB = new HighscoreStore(this, false, 2).new HighscoreDatabase(this);
			records = hsrDB.getHighscores(level, maxResults, highestFirst);
		}
		finally {
			if (hsrDB != null) hsrDB.db.close();
		}
		final LinkedList<HashMap<String, String>> maps = new LinkedList<HashMap<String, String>>();
		// Positions are 1-based, so the first record shows as "1.".
		for (int i = 0, n = records.size(); i < n; i++) {

			final HighScore record = records.get(i);

			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("ITEM_HIGHSCORE_POSITION",
					HighscoresDisplayActivity.integerFormat.format(i + 1) + ".");
			map.put("ITEM_HIGHSCORE_SCORE",
					String.format(scoreDisplayFormat, record.score));

			// A missing or unformattable date is shown as empty text
			String dateStr;
			if (record.date != null)
				try {
					dateStr = HighscoresDisplayActivity.dateFormat.format(record.date);
				} catch (Exception e) {
					dateStr = "";
				}
			else
				dateStr = "";
			map.put("ITEM_HIGHSCORE_DATE", dateStr);

			maps.add(map);
		}

		// The key and view id arrays are paired by index and must stay in the same order.
		final SimpleAdapter adapter = new SimpleAdapter(this, maps,
				R.layout.highscores_item, new String[] {
				"ITEM_HIGHSCORE_POSITION", "ITEM_HIGHSCORE_SCORE",
				"ITEM_HIGHSCORE_DATE" }, new int[] {
					R.id.item_highscore_position,
					R.id.item_highscore_score,
					R.id.item_highscore_date });

		final ListView listView = (ListView) findViewById(R.id.score_list);
		listView.setAdapter(adapter);
	}
}
