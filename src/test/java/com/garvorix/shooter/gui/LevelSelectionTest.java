/*
 * Checks the episode and level selectors through their real screens: episode totals, the level
 * grid, the star filter, trail mode and the older activities in com.garvorix.shooter.activities.
 * Each test first writes results with played, because the selectors read the score store when they
 * are built. Rows are built straight from the ListView adapter, and icons are compared through
 * their drawables' constant state. assertStartsLevel takes the next for-result start off the
 * activity, so each call consumes one start. Tests that replace EpisodeRegistry.classicEpisodes
 * rely on the @After method to put the original array back.
 */
package com.garvorix.shooter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.game.LevelInfo;
import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;
import app.levelselect.LevelTrailView;
import app.sprite.EpisodeRegistry;

import com.garvorix.shooter.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The episode and level selectors, started the way the menu starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest {

    /**
     * JUnit makes a new instance for each test, so this holds the array as it was before the test,
     * ready for restoreEpisodes to put back.
     */
    private final LevelInfo[] classic = EpisodeRegistry.classicEpisodes;

    @After
    public void restoreEpisodes() {
        EpisodeRegistry.classicEpisodes = classic;
    }

    /** Stores results the way the game screen does after a win. */
    private static void played(int episodeId, int... starsPerLevel) {
        LevelScoreStore store = new LevelScoreStore(RuntimeEnvironment.getApplication());
        for (int level = 0; level < starsPerLevel.length; level++) {
            // Levels given 0 stars are not stored at all, so they count as unplayed; every stored
            // level gets score 20 and only its stars differ.
            if (starsPerLevel[level] > 0) {
                // The level's current record, if any, comes from findScore and is passed along
                // with the new score.
                store.saveScore(new LevelScore(episodeId, level, 20, starsPerLevel[level]), store.findScore(episodeId, level), false);
            }
        }
        // Closed before any selector opens the store for itself.
        store.close();
    }

    /**
     * Only builds the controller, so each caller picks how far to drive the lifecycle; the episode
     * goes in the PARAM_EXTRA_EPISODE extra.
     */
    private static ActivityController<? extends Activity> levelSelector(Class<? extends Activity> type, int episodeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("PARAM_EXTRA_EPISODE", episodeId);
        return Robolectric.buildActivity(type, intent);
    }

    private static void assertStartsLevel(Activity from, int episodeId, int level) {
        assertStartsLevel(from, GameBoardActivity.class, episodeId, level);
    }

    private static void assertStartsLevel(Activity from, Class<?> board, int episodeId, int level) {
        // A level must be started for result with RESULT_FIRST_USER and the episode and level
        // extras; if nothing was started, started is null and the test fails here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(board.getName(), started.intent.getComponent().getClassName());
        assertEquals(Activity.RESULT_FIRST_USER, started.requestCode);
        assertEquals(episodeId, started.intent.getIntExtra("PARAM_EXTRA_EPISODE", -1));
        assertEquals(level, started.intent.getIntExtra("PARAM_EXTRA_LEVEL", -1));
    }

    /**
     * Builds the row view from the adapter instead of the laid-out list, so rows that would be off
     * screen can be checked too.
     */
    private static View gridRow(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.layoutMain);
        return list.getAdapter().getView(row, null, list);
    }

    private static String label(View row, int column) {
        return ((TextView) row.findViewById(app.levelselect.LevelSelectorActivity.levelTextIds[column])).getText().toString();
    }

    private static ImageView icon(View row, int column) {
        return row.findViewById(app.levelselect.LevelSelectorActivity.levelImageIds[column]);
    }

    private static boolean shows(ImageView image, int drawable) {
        // The same drawable loaded twice gives two objects, so equality is checked on the constant
        // state they share.
        return image.getDrawable().getConstantState().equals(image.getContext().getDrawable(drawable).getConstantState());
    }

    @Test
    public void episodeListShowsProgressAndOpensTheLevels() {
        // Two episodes with ids 100 and 200; the click below shows that position 1 is 200.
        EpisodeRegistry.classicEpisodes = new LevelInfo[] {classic[0], EpisodeRegistry.puzzleEpisodes[0]};
        played(100, 3, 1);
        played(200, 2);
        Activity activity = Robolectric.buildActivity(EpisodeSelectorActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ListView list = activity.findViewById(R.id.episodeSelectorList);
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.episode_difficulty_introduction), first.get("list_complex_title"));
        // Episode 100 has two levels with 3 and 1 stars: 2 levels played and 4 stars; 127,500 is 3
        // × 42,500, three stars per level. Episode 200's one played level shows as 1.
        assertEquals("2 / 42,500", first.get("list_complex_caption"));
        assertEquals("4 / 127,500", first.get("list_complex_caption_stars"));
        assertEquals("1 / 42,500", ((Map<?, ?>) list.getAdapter().getItem(1)).get("list_complex_caption"));

        // A click on position 1 must open the level selector with episode id 200.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(200, next.getIntExtra("PARAM_EXTRA_EPISODE", -1));
    }

    @Test
    public void oneEpisodeGoesStraightToItsLevels() {
        Activity activity = Robolectric.buildActivity(PuzzleEpisodeSelectorActivity.class).setup().get();
        // With one puzzle episode the selector finishes itself and goes straight to that episode's
        // levels (id 200).
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(200, next.getIntExtra("PARAM_EXTRA_EPISODE", -1));
    }

    @Test
    public void firstLevelStartsByItselfThenTheGridShowsTheResult() {
        ActivityController<? extends Activity> controller = levelSelector(LevelSelectorActivity.class, 100).setup();
        Activity activity = controller.get();
        // With nothing stored for episode 100, setting the selector up starts level 0 by itself.
        assertStartsLevel(activity, 100, 0);

        played(100, 2);
        // Pause, result, resume is the order a result arrives while the game screen covers the
        // selector; the stars were stored just before, as a win would do.
        controller.pause();
        shadowOf(activity).receiveResult(new Intent(activity, GameBoardActivity.class), Activity.RESULT_OK, null);
        controller.resume();
        // With level 0 now starred there is no second automatic start.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        View row = gridRow(activity, 0);
        // Level 0 with 2 stars shows level_completed_2, and that opens level 1 for a click.
        assertTrue(shows(icon(row, 0), R.drawable.level_completed_2));
        assertTrue(shows(icon(row, 1), R.drawable.level_open));
        icon(row, 1).performClick();
        assertStartsLevel(activity, 100, 1);
    }

    @Test
    public void aLevelOpensWhenTheOneBeforeHasStars() {
        // Index 2 gets 0 stars and is not stored, while index 3 is stored with 2 stars after that
        // gap.
        played(100, 3, 1, 0, 2);
        View row = gridRow(levelSelector(LevelSelectorActivity.class, 100).setup().get(), 0);
        // Level 3 (index 2) is the first unplayed one, level 5 follows a starred level, level 6 is closed.
        assertTrue(shows(icon(row, 2), R.drawable.level_open));
        assertTrue(shows(icon(row, 3), R.drawable.level_completed_2));
        assertTrue(shows(icon(row, 4), R.drawable.level_open));
        assertTrue(icon(row, 4).isClickable());
        // An open level is labelled with its 1-based number: index 4 shows "5".
        assertEquals("5", label(row, 4));
        View next = gridRow((Activity) row.getContext(), 1);
        // Column 0 of row 1 is index 5, so a row holds five levels; a closed level cannot be
        // clicked and has an empty label.
        assertTrue(shows(icon(next, 0), R.drawable.level_closed));
        assertFalse(icon(next, 0).isClickable());
        assertEquals("", label(next, 0));
    }

    @Test
    public void starFilterShowsOnlyLevelsWithThatManyStars() {
        played(100, 3, 2, 1, 2);
        Activity activity = levelSelector(LevelSelectorActivity.class, 100).setup().get();
        // Picks the options menu item as a tap would; true means the activity handled it.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_filter_2_stars, 0));

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.layoutMain)).getAdapter();
        // Only indexes 1 and 3 have exactly 2 stars, so they fill one row labelled "2" and "4";
        // slots with no level are INVISIBLE.
        assertEquals(1, adapter.getCount());
        View row = gridRow(activity, 0);
        assertEquals("2", label(row, 0));
        assertEquals("4", label(row, 1));
        assertEquals(View.INVISIBLE, icon(row, 2).getVisibility());
        // Filtering does not start a level.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void trailModeShowsRowsOfFiveAndATapStartsTheLevel() {
        played(100, 3);
        LevelSelectorActivity activity = trailSelector();

        ListView list = activity.findViewById(R.id.layoutMain);
        // The trail list is reversed: its last position, 8499, holds the first five levels.
        assertEquals(8500, list.getAdapter().getCount());
        LevelTrailView trail = (LevelTrailView) list.getAdapter().getView(8499, null, list);
        assertEquals("1", trail.levelLabels[0]);
        assertEquals("2", trail.levelLabels[1]);
        // Level 1 has 3 stars, so level 2 is open; level 3 stays closed and gets an empty label.
        assertEquals("", trail.levelLabels[2]);

        // Measured and laid out by hand because tap positions come from LAYOUT_A fractions of the
        // view size.
        trail.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        trail.layout(0, 0, 900, 600);
        long now = SystemClock.uptimeMillis();
        // LAYOUT_A holds each spot as fractions of width and height; spot 1 at 900 and 600 px plus
        // 10 in each direction is a point inside level 2's spot.
        float x = 900 * LevelTrailView.LAYOUT_A[1].x + 10, y = 600 * LevelTrailView.LAYOUT_A[1].y + 10;
        trail.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap, which starts level index 1.
        trail.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertStartsLevel(activity, 100, 1);
    }

    /**
     * Stops after create() so the flag can be set after onCreate has read it and before start and
     * resume use it.
     */
    private static LevelSelectorActivity trailSelector() {
        ActivityController<LevelSelectorActivity> controller = Robolectric.buildActivity(LevelSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LevelSelectorActivity.class).putExtra("PARAM_EXTRA_EPISODE", 100)).create();
        // The flag the remote config entry ui_level_selector_trail_view sets in onCreate.
        controller.get().trailViewEnabled = true;
        return controller.start().resume().visible().get();
    }

    @Test
    public void trailModeListsTheLevelsBeforeTheFirstStoredOne() {
        played(100, 0, 0, 3);
        ListView list = trailSelector().findViewById(R.id.layoutMain);
        LevelTrailView trail = (LevelTrailView) list.getAdapter().getView(8499, null, list);
        // Only index 2 is stored, with 3 stars: level 1 is open, 2 is blank, 3 is the stored one,
        // 4 follows a starred level and 5 is blank.
        assertEquals(Arrays.asList("1", "", "3", "4", ""), Arrays.asList(trail.levelLabels));
    }

    @Test
    public void theOlderSelectorsLeadToTheSameScreens() {
        // Each older selector forwards at once to the older level selector, with episode 100 or
        // 200.
        Activity episodes = Robolectric.buildActivity(com.garvorix.shooter.activities.EpisodeSelectorActivity.class).setup().get();
        Intent next = shadowOf(episodes).getNextStartedActivity();
        assertEquals(com.garvorix.shooter.activities.LevelSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, next.getIntExtra("PARAM_EXTRA_EPISODE", -1));
        Activity puzzles = Robolectric.buildActivity(com.garvorix.shooter.activities.PuzzleEpisodeSelectorActivity.class).setup().get();
        next = shadowOf(puzzles).getNextStartedActivity();
        assertEquals(com.garvorix.shooter.activities.LevelSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(200, next.getIntExtra("PARAM_EXTRA_EPISODE", -1));

        // With level 0 starred, column 1 is open, so clicking it must start level 1 on the older
        // game screen.
        played(100, 1);
        Activity levels = levelSelector(com.garvorix.shooter.activities.LevelSelectorActivity.class, 100).setup().get();
        icon(gridRow(levels, 0), 1).performClick();
        // the older selector opens the older game screen
        assertStartsLevel(levels, com.garvorix.shooter.activities.GameBoardActivity.class, 100, 1);
    }
}
