/*
 * Lists the levels of one episode, whose id comes from the launching intent's extras, and starts
 * the chosen level for a result. Subclasses supply the level activity class and the episode's
 * static data. In episode mode onResume reads scores from the EpisodeLevelScores table into a
 * bottom-up strip of five levels per row; otherwise refreshLevels counts the item layout's columns
 * and loadLevels builds a grid from per-level stars, optionally filtered from the options menu.
 * Both paths fill unplayed levels with zero-star entries, lock zero-star levels past the first
 * one, and start level 0 directly until a level has returned.
 */
package app.levelselect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.compat.ContentDescriptionCompat;
import common.text.MessageFormatter;

import com.garvorix.shooter.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public abstract class LevelSelectorActivity extends Activity implements MenuItem.OnMenuItemClickListener {

	/**
	 * Returning true keeps every zero-star level open in both adapters.
	 */
	public boolean isUnlockAllEnabled() {
		return false;
	}

	/** Whether the levels are shown in episode mode. */
	public boolean isEpisodeMode() {
		return false;
	}

	/** Class object of the level to instantiate. */
	public abstract Class<?> getLevelClass();

	/**
	 * Returns statically defined data about a episode based on ordinal
	 * position.
	 */
	public abstract EpisodeData getEpisodeData(int position);

	/** Get the layout resource id for the level view */
	public int getLayoutId() {
		// The layout must contain a ListView with id layoutMain, which both onResume and
		// loadLevels look up.
		return R.layout.level_selector_activity_layout;
	}

	public static final String logTag = LevelSelectorActivity.class
			.getSimpleName();

	/** View layout level texts. */
	public static final int[] levelTextIds = new int[] {
			R.id.levelSelectorItemText0, R.id.levelSelectorItemText1,
			R.id.levelSelectorItemText2, R.id.levelSelectorItemText3,
			R.id.levelSelectorItemText4, R.id.levelSelectorItemText5,
			R.id.levelSelectorItemText6, R.id.levelSelectorItemText7 };

	/** View layout level icons. */
	public static final int[] levelImageIds = new int[] {
			R.id.levelSelectorItemImage0, R.id.levelSelectorItemImage1,
			R.id.levelSelectorItemImage2, R.id.levelSelectorItemImage3,
			R.id.levelSelectorItemImage4, R.id.levelSelectorItemImage5,
			R.id.levelSelectorItemImage6, R.id.levelSelectorItemImage7 };

	/**
	 * Asks the handler to rebuild the grid with the column count carried in arg1.
	 */
	private static final int msgLevelCountChanged = 1;

	/** Level stars filter selection */
	public int filterStars;

	/** Whether returned from a level activity */
	public boolean returnedFromLevel;

	/** Attempts to count columns. */
	public int errorCount;

	/** ListView with tgrid view of level buttons. */
	public ListView levelList;

	/** Handles column count change messages. */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, and because LevelGridAdapter.getView posts the message, the
			// reload happens later rather than inside getView.
			switch (msg.what) {
			case msgLevelCountChanged:
				loadLevels(msg.arg1);
				break;
			}
		}
	};

	/** Count visible level icon columns on layout. */
	public static int countColumns(View view) {
		int columns;
		// Counts slots from the first id and stops at the first missing one, so a layout with
		// slots 0 to 3 yields 4; never more than 8.
		for (columns = 0; columns < levelTextIds.length; columns++) {
			if (view.findViewById(levelTextIds[columns]) == null) {
				break;
			}
		}
		// Both adapters and the scroll position divide by the column count, so a layout without
		// even the first slot is rejected here.
		if (columns == 0) {
			throw new RuntimeException(
					"Invalid 'levelColumnsPerScreen' - equals to zero");
		}
		return columns;
	}

	/**
	 * Start the actual level activity.
	 * 
	 * @param activity
	 *            Current activity. (Used as result activity)
	 * @param levelClass
	 *            Class object of the level to instantiate.
	 * @param episodeId
	 *            Episode id of the level to pass as extra for level request.
	 * @param level
	 *            Level number, starting from zero, to pass as extra for level
	 *            request.
	 */
	public static void startLevelActivity(Activity activity, Class<?> levelClass, int episodeId, int level) {
		Intent intent = new Intent(activity, levelClass);
		// Level numbers are zero-based; the selector shows them plus one.
		intent.putExtra("PARAM_EXTRA_EPISODE", episodeId);
		intent.putExtra("PARAM_EXTRA_LEVEL", level);
		// RESULT_FIRST_USER serves as the request code that onActivityResult matches.
		activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
	}

	/** Handle coming back from level activity. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Activity.RESULT_FIRST_USER:
			// Set for any result code and cleared only in onCreate, so once a level has returned,
			// level 0 is no longer started automatically; Android delivers the result before
			// onResume, so the rebuild sees the flag.
			this.returnedFromLevel = true;
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(logTag, "onCreate");
		setContentView(getLayoutId());
		
		// Let the hardware volume buttons control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.returnedFromLevel = false;
		// No filter at start, matching the no-filter item checked in onCreateOptionsMenu.
		this.filterStars = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without extras neither mode has an episode id, so the screen closes.
		if (getIntent() == null || getIntent().getExtras() == null) {
			finish();
			return;
		}
		if (isEpisodeMode()) {
			if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("PARAM_EXTRA_EPISODE")) {
				Log.e(logTag, "Failed to get setected episode id from activity extra's");
				finish();
				return;
			}
			int episodeId = getIntent().getExtras().getInt("PARAM_EXTRA_EPISODE");
			EpisodeData episodeStaticData = getEpisodeData(episodeId);
			if (episodeStaticData == null) {
				throw new NullPointerException("episodeStaticData");
			}
			ArrayList<LevelScore> scores;
			LevelScoreStore store = new LevelScoreStore(this);
			try {
				SQLiteDatabase db = store.database;
				// Sorted by level, which the gap filling below relies on.
				scores = LevelScoreStore.readLevelRecords(db.query("EpisodeLevelScores",
						LevelScoreStore.COLUMNS,
						"(episodeId = ?)",
						new String[] { LevelScoreStore.INTEGER_FORMAT.format(episodeId) }, null, null,
						"episodeId, level"));
			} finally {
				// In finally so the store is closed even when the query throws.
				store.close();
			}
			int totalLevels = episodeStaticData.levelCount;
			// Puts level 0 in front so the gap fill starts from zero, as loadLevels does.
			if (scores.size() > 0 && scores.get(0).levelNumber != 0) {
				scores.add(0, new LevelScore(episodeId, 0, 0, 0));
			}
			// Find empty spot in listing
			for (int i = 0; i < scores.size() - 1; i++) {
				// Inserting at i + 1 makes the new entry the next one compared, so a wide gap
				// fills one level per pass: levels 0 and 3 become 0, 1, 3 and then 0, 1, 2, 3.
				if (scores.get(i).levelNumber + 1 < scores.get(i + 1).levelNumber) {
					scores.add(i + 1, new LevelScore(episodeId, scores.get(i).levelNumber + 1, 0, 0));
				}
			}
			// Append empty spots at end of listing
			for (int i = scores.size(); i < totalLevels; i++) {
				// Once the list runs from 0 without gaps its size equals the next level number, so
				// padding continues from there; an empty result becomes levels 0 to levelCount -
				// 1.
				scores.add(new LevelScore(episodeId, i, 0, 0));
			}
			// Select first non-completed level
			int selectedLevelIndex = -1;
			// Bounded by levelCount, which the padding guarantees the list reaches; -1 remains
			// when every level has stars.
			for (int i = 0; i < totalLevels; i++) {
				if (scores.get(i).stars == 0) {
					selectedLevelIndex = i;
					break;
				}
			}
			// go directly to level activity if first level not played yet
			if (selectedLevelIndex == 0 && !returnedFromLevel) {
				// returnedFromLevel stops this from relaunching level 0 each time the player backs
				// out of it.
				LevelSelectorActivity.startLevelActivity(this, getLevelClass(), episodeId, 0);
			}
			this.levelList = (ListView) findViewById(R.id.layoutMain);
			LevelStripAdapter adapter = new LevelStripAdapter(scores, selectedLevelIndex);
			levelList.setAdapter(adapter);
			int position;
			if (selectedLevelIndex >= 0) {
				// Rows show the lowest levels at the bottom, so the row is counted from the end of
				// the list: 12 entries with level 0 selected give 11 / 5 = 2, the bottom row.
				position = (scores.size() - 1 - selectedLevelIndex) / 5;
			} else {
				position = 0;
			}
			if (position >= adapter.getCount()) {
				position = adapter.getCount() - 1;
			}
			if (position < 0) {
				position = 0;
			}
			levelList.setSelection(position);
		} else {
			// Grid mode reads star counts instead and applies the star filter.
			refreshLevels();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isEpisodeMode()) {
			// Episode mode adds no filter items.
			return true;
		}
		getMenuInflater().inflate(R.menu.menu_level_selection_activity, menu);
		// Checked to match filterStars starting at 0.
		menu.findItem(R.id.menu_filter_no_filter).setChecked(true);
		menu.findItem(R.id.menu_filter_no_filter).setOnMenuItemClickListener(this);
		menu.findItem(R.id.menu_filter_1_star).setOnMenuItemClickListener(this);
		menu.findItem(R.id.menu_filter_2_stars).setOnMenuItemClickListener(this);
		menu.findItem(R.id.menu_filter_3_stars).setOnMenuItemClickListener(this);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		item.setChecked(true);
		if (id == R.id.menu_filter_1_star) {
			this.filterStars = 1;
		} else if (id == R.id.menu_filter_2_stars) {
			this.filterStars = 2;
		} else if (id == R.id.menu_filter_3_stars) {
			this.filterStars = 3;
		} else {
			// Any other item, including no filter, clears the filter.
			this.filterStars = 0;
		}
		// Goes through refreshLevels so the column count is measured again before loading.
		refreshLevels();
		return true;
	}

	/** Change the adapter layout, to match the specified columns count. */
	public final void refreshLevels() {
		// Resets the counter LevelGridAdapter raises on each missing column slot; handler-driven
		// reloads call loadLevels directly and keep counting.
		this.errorCount = 0;
		int columns;
		// The row layout is inflated only to count its column slots and is never shown.
		View view = getLayoutInflater().inflate(R.layout.level_selector_item, null);
		columns = countColumns(view);
		loadLevels(columns);
	}

	public final void loadLevels(int columns) {
		// Repeated here because the handler calls loadLevels without passing through onResume.
		if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("PARAM_EXTRA_EPISODE")) {
			Log.e(logTag, "Failed to get selected episode id from activity extra's");
			finish();
			return;
		}
		int episodeId = getIntent().getExtras().getInt("PARAM_EXTRA_EPISODE");
		EpisodeData episodeStaticData = getEpisodeData(episodeId);
		if (episodeStaticData == null) {
			throw new NullPointerException("episodeStaticData");
		}
		ArrayList<LevelEntry> episodeLevels;
		LevelScoreStore store = new LevelScoreStore(this);
		try {
			// Entries carry level numbers and star counts; the store is closed in finally as in
			// onResume.
			episodeLevels = store.getEpisodeStars(episodeId);
		} finally {
			store.close();
		}
		int totalLevels = episodeStaticData.levelCount;
		int selectedLevelIndex = -1;
		episodeLevels.ensureCapacity(totalLevels);
		for (int i = 0; i < episodeLevels.size(); i++) {
			// Drops levels outside 0 to levelCount - 1, stepping i back after each removal so the
			// element shifted into slot i is checked too.
			if (episodeLevels.get(i).level >= totalLevels) {
				Log.e(logTag, "Invalid level. Higher than maximum level in episode. Episode " + episodeId + ", level " + episodeLevels.get(i).level);
				episodeLevels.remove(i);
				i--;
				continue;
			}
			if (episodeLevels.get(i).level < 0) {
				Log.e(logTag, "Invalid level. Lower than 0. Episode " + episodeId + ", level " + episodeLevels.get(i).level);
				episodeLevels.remove(i);
				i--;
				continue;
			}
		}
		// With no filter the list is completed to one entry per level as in onResume, so a list
		// index equals its level number.
		if (filterStars == 0) {
			if (episodeLevels.size() > 0) {
				if (episodeLevels.get(0).level != 0) {
					episodeLevels.add(0, new LevelEntry(0, 0));
				}
			}
			// Find empty spot in listing
			for (int i = 0; i < episodeLevels.size() - 1; i++) {
				if (episodeLevels.get(i).level + 1 < episodeLevels.get(i + 1).level) {
					episodeLevels.add(i + 1, new LevelEntry(episodeLevels.get(i).level + 1, 0));
				}
			}
			// Append empty spots at end of listing
			for (int i = episodeLevels.size(); i < totalLevels; i++) {
				episodeLevels.add(new LevelEntry(i, 0));
			}
			// Select first showing non-completed level
			for (int i = 0; i < totalLevels; i++) {
				if (episodeLevels.get(i).stars == 0) {
					selectedLevelIndex = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < episodeLevels.size(); i++) {
				// Unplayed levels are never added on this path, so only played levels with exactly
				// the chosen stars remain.
				if (episodeLevels.get(i).stars != filterStars) {
					episodeLevels.remove(i);
					i--;
				}
			}
			// The grid sizes itself to the matching levels; since each has filterStars stars, 1 to
			// 3 here, the scan below finds none and selectedLevelIndex stays -1.
			totalLevels = episodeLevels.size();
			// Select first showing level with no stars
			for (int i = 0; i < totalLevels; i++) {
				if (episodeLevels.get(i).stars == 0) {
					selectedLevelIndex = i;
					break;
				}
			}
		}
		// go directly to level activity if first level not played yet
		if (selectedLevelIndex == 0 && !returnedFromLevel) {
			// Under a filter selectedLevelIndex is -1, so only the unfiltered list can trigger
			// this.
			LevelSelectorActivity.startLevelActivity(this, getLevelClass(), episodeId, 0);
		}
		this.levelList = (ListView) findViewById(R.id.layoutMain);
		LevelGridAdapter adapter = new LevelGridAdapter(totalLevels, selectedLevelIndex, columns, episodeLevels);
		this.levelList.setAdapter(adapter);
		int position;
		if (selectedLevelIndex >= 0) {
			// Scrolls to two rows above the selected one: level index 17 in 4 columns sits in row
			// 4, giving position 2.
			position = (selectedLevelIndex / columns) - 2;
		} else {
			// With nothing selected, jump to the last row: 10 levels in 4 columns give row 2.
			position = ((totalLevels - 1) / columns);
		}
		// Selections in the first two rows make the subtraction negative.
		if (position < 0) {
			position = 0;
		}
		this.levelList.setSelection(position);
	}

	/** Container adapter for levels grouped in rows */
	public class LevelStripAdapter extends BaseAdapter {

		public final ArrayList<LevelScore> levels;
		public final LevelTrailView.TrailListener clickListener;
		public final NumberFormat numberFormat;
		/**
		 * List index of the first zero-star level, or -1; zero-star levels above it stay locked
		 * unless the previous entry has stars.
		 */
		public final int firstUncompleted;
		public final int rowSize;
		public final int levelCount;

		public LevelStripAdapter(ArrayList<LevelScore> scores, int firstUncompleted) {
			this.levels = scores;
			this.firstUncompleted = firstUncompleted;
			this.rowSize = 5;
			this.levelCount = scores.size();
			this.numberFormat = NumberFormat.getIntegerInstance();
			// Has no overrides; LevelTapListener only needs a non-null listener to handle taps.
			clickListener = new LevelTrailView.TrailListener() {};
		}
		
		@Override
		public int getCount() {
			// Rounds up to whole rows: 12 levels make 3 rows, and an empty list still gives 1 row
			// that getView leaves empty.
			return ((this.levelCount - 1) / this.rowSize) + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int rowIndex, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new LevelTrailView(LevelSelectorActivity.this);
			}
			final LevelTrailView trail = (LevelTrailView) convertView;
			trail.setClickable(true);
			trail.setFocusable(true);
			trail.listener = clickListener;
			// List row 0 is the top of the screen and shows the highest levels; layoutIndex counts
			// from the bottom and also picks the slot pattern LevelTapListener uses.
			trail.layoutIndex = getCount() - 1 - rowIndex;
			// A recycled view keeps the previous row's slots, so all five are cleared; slots past
			// the last level then stay null.
			for (int i = 0; i < 5; i++) {
				trail.levelSprites[i] = null;
				trail.levelLabels[i] = null;
			}

			for (int columnIndex = 0; columnIndex < this.rowSize; columnIndex++) {
				// With 3 rows, row 0 maps to indices 10 to 14, and with 12 entries the loop stops
				// after 10 and 11.
				int levelIndex = ((getCount() - 1 - rowIndex) * this.rowSize) + columnIndex;
				if (levelIndex >= this.levelCount) {
					break;
				}

				// Level button text
				LevelScore level = levels.get(levelIndex);
				String levelString = numberFormat.format(level.levelNumber + 1);

				// For level 0 the first test is false, so index -1 is never read.
				boolean prevCompleted = level.levelNumber > 0 && levels.get(levelIndex - 1).stars > 0;
				int levelImageResourceId;
				switch (level.stars) {
				case 1:
					levelImageResourceId = R.drawable.level_completed_1;
					break;
				case 2:
					levelImageResourceId = R.drawable.level_completed_2;
					break;
				case 3:
					levelImageResourceId = R.drawable.level_completed_3;
					break;
				default:
					// A zero-star level is open up to the first uncompleted index or right after a
					// level with stars; locked ones lose their label.
					if (level.levelNumber > this.firstUncompleted && !isUnlockAllEnabled() && !prevCompleted) {
						levelImageResourceId = R.drawable.level_closed;
						levelString = "";
					} else {
						levelImageResourceId = R.drawable.level_open;
					}
				}

				// -1 marks a locked slot, which LevelTapListener does not start.
				int levelTag = levelImageResourceId != R.drawable.level_closed ? level.levelNumber : -1;

				if (columnIndex < 0 || columnIndex >= 5) {
					throw new RuntimeException(MessageFormatter.format("Level position out of range: ", columnIndex));
				}
				trail.levelSprites[columnIndex] = trail.levelIcons.get(levelImageResourceId);
				trail.levelLabels[columnIndex] = levelString;
				trail.levelScores[columnIndex] = levelTag;
			}

			return convertView;
		}
	}

	/** Container adapter for levels grouped in rows */
	public class LevelGridAdapter extends BaseAdapter {

		public final int totalLevels;
		public final int firstUncompleted;
		public final int columnsPerScreen;
		public final NumberFormat numberFormat;
		public View.OnClickListener clickListener;
		public ArrayList<LevelEntry> levels;

		public LevelGridAdapter(int levelCount, int selectedLevelIndex, int levelColumnsPerScreen, ArrayList<LevelEntry> levels) {
			this.totalLevels = levelCount;
			this.columnsPerScreen = levelColumnsPerScreen;
			this.levels = levels;
			this.firstUncompleted = selectedLevelIndex;
			this.numberFormat = NumberFormat.getIntegerInstance();
			clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The tag is the level number set in getView; locked images never get this
					// listener.
					LevelSelectorActivity.startLevelActivity(LevelSelectorActivity.this, getLevelClass(), getIntent().getExtras().getInt("PARAM_EXTRA_EPISODE"), (Integer) view.getTag());
				}
			};
		}

		@Override
		public int getCount() {
			// Rounds up to full rows: 10 levels in 4 columns give 3 rows, and 0 levels still give
			// 1 row with every slot hidden.
			return ((this.totalLevels - 1) / this.columnsPerScreen) + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int rowIndex, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.level_selector_item, null);
			}

			for (int columnIndex = 0; columnIndex < this.columnsPerScreen; columnIndex++) {
				// Row-major: with 4 columns, row 2 starts at index 8.
				int levelIndex = (rowIndex * this.columnsPerScreen) + columnIndex;
				if (levelIndex >= this.totalLevels) {
					break;
				}

				LevelEntry level = levels.get(levelIndex);

				// Level button text
				TextView levelText = (TextView) convertView.findViewById(levelTextIds[columnIndex]);
				// A missing slot means the row layout has fewer columns than the adapter was built
				// with.
				if (levelText == null) {
					// Only row 0 reports the mismatch, so the other rows don't each post a reload.
					if (rowIndex == 0) {
						LevelSelectorActivity.this.errorCount++;
						// After more than 100 reports without a refreshLevels reset, it fails with
						// the adapter's state in the message.
						if (LevelSelectorActivity.this.errorCount > 100) {
							throw new NullPointerException(String.format(Locale.US, "levelText == null, col == %d, position == %d, level == %d, mLevelCount == %d, mLevelColumnsPerScreen == %d, mFirstUncompletedLevel == %d", columnIndex, rowIndex, rowIndex * this.columnsPerScreen, this.totalLevels, this.columnsPerScreen, this.firstUncompleted));
						} else {
							Message message = Message.obtain();
							message.what = msgLevelCountChanged;
							// Recounts on this row view; handling the message rebuilds the grid
							// with that many columns.
							message.arg1 = countColumns(convertView);
							handler.sendMessage(message);
						}
					}
					// The row is returned partly bound; the posted reload replaces the adapter.
					return convertView;
				}
				String levelString = this.numberFormat.format(level.level + 1);
				levelText.setText(levelString);

				// Looks at the previous list entry, which without a filter is the previous level.
				boolean prevCompleted = levelIndex > 0 && levels.get(levelIndex - 1).stars > 0;
				int levelImageResourceId;
				switch (level.stars) {
				case 1:
					levelImageResourceId = R.drawable.level_completed_1;
					break;
				case 2:
					levelImageResourceId = R.drawable.level_completed_2;
					break;
				case 3:
					levelImageResourceId = R.drawable.level_completed_3;
					break;
				default:
					// Without a filter list indices equal level numbers, so comparing a level with
					// the selected index holds; under a filter every entry has stars and never
					// reaches here.
					if (level.level > this.firstUncompleted && !isUnlockAllEnabled() && !prevCompleted) {
						levelImageResourceId = R.drawable.level_closed;
						levelText.setText("");
					} else {
						levelImageResourceId = R.drawable.level_open;
					}
				}

				// Level button image
				ImageView levelImage = (ImageView) convertView
						.findViewById(levelImageIds[columnIndex]);
				// Visibility, enablement and click state are set on every bind because a recycled
				// row may have had this slot hidden or locked.
				levelImage.setVisibility(View.VISIBLE);
				levelImage.setEnabled(true);
				levelImage.setImageResource(levelImageResourceId);
				levelImage.setTag(level.level);
				ContentDescriptionCompat.describer.setDescription(levelImage, levelString);
				levelImage.setBackgroundResource(R.drawable.background_level_selector_item);
				levelImage.setFocusable(true);
				levelImage.setFocusableInTouchMode(false);
				// Locked slots drop the listener so a recycled view cannot start a level from an
				// earlier binding.
				if (levelImageResourceId == R.drawable.level_closed) {
					levelImage.setOnClickListener(null);
					levelImage.setClickable(false);
				} else {
					levelImage.setOnClickListener(this.clickListener);
					levelImage.setClickable(true);
				}
			}

			// Starts just past this row's last level: for full rows the start is at least
			// columnsPerScreen and nothing runs, while 10 levels in 4 columns hide slots 2 and 3
			// of row 2.
			for (int columnIndex = this.totalLevels - (rowIndex * this.columnsPerScreen); columnIndex < this.columnsPerScreen; columnIndex++) {
				// Level button text
				TextView levelText = (TextView) convertView.findViewById(levelTextIds[columnIndex]);
				levelText.setText("");

				// Level button image
				ImageView levelImage = (ImageView) convertView
						.findViewById(levelImageIds[columnIndex]);
				levelImage.setVisibility(View.INVISIBLE);
				levelImage.setEnabled(false);
			}
			return convertView;
		}
	}
}
