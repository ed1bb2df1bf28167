/*
 * Robolectric tests for GameBoardTestActivity, which loads a single level from the file named by
 * the intent's data URI. start writes the fixed LEVEL text to the cache dir, launches the activity
 * and pauses it, so the loop thread stops and the test steps the engine itself. finishWithShots
 * sets the shot count and next colour, fires straight up, calls update until the shot lands, then
 * idles the main looper so the screen sees the result. The tests check the moves text, the stars
 * against the two move limits, the retry, continue and menu buttons, and that a level in play
 * survives recreation.
 */
package com.garvorix.shooter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.sprite.BubbleGameView;

import com.garvorix.shooter.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The shortest screen where a level plays: the level comes from the intent's data URI. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTestActivityTest {
    // Two-star and three-star move limits, then the engine's list: puzzle mode, ceiling 0, 10 moves,
    // colour seed and step, one row of eight with a pair of colour 1 in the middle.
    private static final String LEVEL = "5 3\n2 0 10 1 7 1 8\n0 0 0 1 1 0 0 0\n";

    private ActivityController<GameBoardTestActivity> start() throws Exception {
        // The file is written again on each start, so every test begins from the same LEVEL text.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "level.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(LEVEL);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBoardTestActivity.class)
                .setData(Uri.fromFile(file));
        ActivityController<GameBoardTestActivity> controller =
                Robolectric.buildActivity(GameBoardTestActivity.class, intent).setup();
        // onResume started the loop thread; stop it so the test drives the frames.
        controller.pause();
        return controller;
    }

    private static void finishWithShots(GameBoardTestActivity activity, int earlierShots) {
        BubbleGameView engine = activity.gameView.gameEngine;
        // The shots set here count as already made, so this shot is number earlierShots plus 1.
        // With limits of 5 and 3, earlier counts of 2, 3 and 5 give 3, 4 and 6 moves, which earn
        // three, two and one star.
        engine.shotCount = earlierShots;
        // Colour 1 matches the pair in the middle of the row, so a straight shot at angle 0 clears
        // both bubbles.
        engine.nextColor = 1;
        engine.shoot(0);
        // The loop stops after at most 200 updates of 1f, so it ends even if the shot never lands.
        for (int i = 0; i < 200 && engine.shotInFlight; i++) engine.update(1f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String moves(GameBoardTestActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewScore)).getText().toString();
    }

    private static int shownStars(GameBoardTestActivity activity) {
        int shown = 0;
        for (View star : activity.controlPanel.starsView.stars) if (star.getVisibility() == View.VISIBLE) shown++;
        return shown;
    }

    @Test
    public void theLevelFromTheUriPlaysWithSoundsAndRetryNextAndMenuWork() throws Exception {
        GameBoardTestActivity activity = start().get();
        BubbleGameView engine = activity.gameView.gameEngine;
        assertNotNull(engine.board);
        assertEquals(2, engine.board.filledCount);
        assertEquals(View.GONE, activity.overlayView.getVisibility());

        finishWithShots(activity, 0);
        assertEquals(0, engine.board.filledCount);
        assertEquals("1", moves(activity));
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        // The title ends with the moves used, here 1.
        assertTrue(activity.controlPanel.titleText.getText().toString().endsWith(": 1"));
        // soundPool is a private field, so it is read through ReflectionHelpers.
        SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.pop));

        activity.controlPanel.retryButton.performClick();
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertEquals(2, engine.board.filledCount);
        // Retry rebuilds the board from the level, with both bubbles back and the shot count at 0.
        assertEquals(0, engine.shotCount);

        finishWithShots(activity, 0);
        // Continue also hides the result and leaves a full board of two bubbles.
        activity.controlPanel.continueButton.performClick();
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertEquals(2, engine.board.filledCount);
        activity.controlPanel.menuButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starsFollowTheTwoMoveLimitsAndALostLevelShowsNone() throws Exception {
        GameBoardTestActivity activity = start().get();
        finishWithShots(activity, 2);
        assertEquals(3, shownStars(activity));

        activity.controlPanel.retryButton.performClick();
        finishWithShots(activity, 3);
        assertEquals(2, shownStars(activity));

        activity.controlPanel.retryButton.performClick();
        finishWithShots(activity, 5);
        assertEquals(1, shownStars(activity));

        // Out of moves with bubbles left: lost.
        activity.controlPanel.retryButton.performClick();
        BubbleGameView engine = activity.gameView.gameEngine;
        // With 9 shots already made, this is the 10th of the 10 moves the level allows. Colour 2
        // matches nothing, so the pair stays and the level ends as lost.
        engine.shotCount = 9;
        engine.nextColor = 2;
        engine.shoot(0);
        for (int i = 0; i < 200 && engine.shotInFlight; i++) engine.update(1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        // A loss hides the whole stars row.
        assertEquals(View.GONE, activity.controlPanel.starsView.getVisibility());
    }

    @Test
    public void aLevelInPlayIsRestoredAfterTheActivityIsRecreated() throws Exception {
        ActivityController<GameBoardTestActivity> controller = start();
        BubbleGameView engine = controller.get().gameView.gameEngine;
        // Colour 2 does not match the pair, so the bubble sticks and the board now differs from
        // the loaded level.
        engine.nextColor = 2;
        engine.shoot(0);
        for (int i = 0; i < 200 && engine.shotInFlight; i++) engine.update(1f);
        // queuedColor is changed after the shot so the test can show that the value comes back
        // from saved state.
        engine.queuedColor = 3;
        String board = engine.board.toString();

        controller.recreate();
        // recreate resumes the new activity, so it is paused again to stop its loop thread before
        // the engine is read.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        BubbleGameView restored = controller.get().gameView.gameEngine;
        assertTrue(restored != engine);
        assertEquals(board, restored.board.toString());
        assertEquals(1, restored.shotCount);
        assertEquals(3, restored.queuedColor);
        // A delta of 0 means the ceiling offset must come back exactly.
        assertEquals(engine.ceilingOffset, restored.ceilingOffset, 0f);
        assertEquals("1", moves(controller.get()));
    }
}
