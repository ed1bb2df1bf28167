/*
 * Builds a BubbleGameView on a Robolectric surface from an integer level list and records
 * everything it reports through its listener. The tests then drive it with touches, shots and
 * update frames, and check the board, flyers, sounds and messages that result. Every engine comes
 * from the same helper. That helper fixes the view at 1000 by 1400 with scale 1 and waits out the
 * opening snap, so the coordinates in the asserts are fixed pixels. The recorded lists belong to
 * each test instance, but the GameMode switches are static and must be put back after every test.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.AbsSavedState;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.SurfaceView;

import app.game2.Board;
import app.game2.GameMode;
import app.util.NumberListParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The engine driven as the game screen drives it: a level list in, touches and frames, events out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleGameViewTest {
    /**
     * Sound ids passed to playSound, in order; tests check whether an id is present or which id
     * came last.
     */
    private final List<Integer> sounds = new ArrayList<>();
    /**
     * Arguments of each didTakeShot call, in order; the shot test shows that a 0 arrives before
     * the first shot's 1.
     */
    private final List<Integer> shots = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    @After
    public void resetRules() {
        // The GameMode flags are static, so a test that flips one would otherwise carry it into
        // every test that runs after it.
        GameMode.allowBubbleSwitch = false;
        GameMode.firstLevel = false;
    }

    /** As the game screen turns an asset line into the engine's list: stars out, mode id in front. */
    private static List<Integer> engineList(String line, int mode) {
        List<Integer> ints = NumberListParser.parseIntList(line, ' ');
        // Each remove takes the int overload and so removes by position: a parsed [a, b, c, d, e,
        // f, g, ...] becomes [c, d, g, ...], and the mode is then put in front.
        ints.remove(0);
        ints.remove(0);
        ints.remove(2);
        ints.remove(2);
        ints.add(0, mode);
        return ints;
    }

    /**
     * Builds a level list by hand: the header is mode, 0, moveLimit, 1, 7, row count and column
     * count, followed by the cells row by row.
     */
    private BubbleGameView engine(int mode, int moveLimit, int columns, int... cells) {
        List<Integer> ints = new ArrayList<>(Arrays.asList(mode, 0, moveLimit, 1, 7, 0, columns));
        int rows = 0;
        // The loop body is empty and the increment does the work: rows alternate between columns
        // and columns - 1 cells. With 8 columns, 15 cells fill rows of 8 and 7 and give 2 rows,
        // while 8 cells give 1.
        for (int used = 0; used < cells.length; used += columns - rows++ % 2) ;
        // Index 5 holds 0 until the row count is known.
        ints.set(5, rows);
        for (int cell : cells) ints.add(cell);
        return engine(ints);
    }

    private BubbleGameView engine(List<Integer> level) {
        Context context = RuntimeEnvironment.getApplication();
        BubbleGameView engine = new BubbleGameView(context, new SurfaceView(context).getHolder());
        engine.listener = new BubbleGameView.BoardListener() {
            public void didTakeShot(int shotCount) { shots.add(shotCount); }
            public void playSound(int eventId) { sounds.add(eventId); }
            // Message.obtain(message) stores a copy, so the recorded what, arg1 and arg2 stay as
            // they were sent even if the engine's own instance is recycled and reused.
            public void sendMessage(Message message) { messages.add(Message.obtain(message)); }
        };
        // Fixing the dimensions before loadLevel and onResize makes the touch coordinates and
        // pixel positions used in the asserts exact.
        engine.scale = 1f;
        engine.width = 1000f;
        engine.height = 1400f;
        engine.loadLevel(level);
        engine.onResize();
        // Puzzle levels first ease the lowest row to y = 550; touches wait for that.
        for (int i = 0; i < 100 && engine.isSnapping; i++) engine.update(1f);
        return engine;
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Runs frames until the shot has settled (or a limit is hit). */
    private static void fly(BubbleGameView engine) {
        // The 200-frame cap stops a shot that never settles from hanging the test; the caller's
        // asserts then fail instead.
        for (int i = 0; i < 200 && engine.shotInFlight; i++) engine.update(1f);
    }

    private static void shootUp(BubbleGameView engine, int color) {
        // Sets the colour directly and fires at angle 0 without any touch, so no aiming or
        // dead-line rule takes part.
        engine.nextColor = color;
        engine.shoot(0);
        fly(engine);
    }

    private Message message(int what) {
        // Returns the first recorded message with that what, or null; a test that reads arg1 of a
        // missing message fails with a NullPointerException.
        for (Message m : messages) if (m.what == what) return m;
        return null;
    }

    @Test
    public void everyLevelTheSelectorOpensLoadsAndIsDrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The set keeps each distinct line once, in file order, while count still counts every
        // line, repeats included.
        Set<String> distinct = new LinkedHashSet<>();
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(context.getAssets().open("levels/levels"))))) {
            for (String line; (line = reader.readLine()) != null; count++) distinct.add(line);
        }
        // Levels from 18000 on are read from lines 2000-4999; below that, line n is level n.
        assertTrue(count >= 18000);
        // The static firstLevel rule stays on for every load in this loop; resetRules clears it
        // afterwards.
        GameMode.firstLevel = true;
        for (String line : distinct) {
            for (int mode = 1; mode <= 2; mode++) {
                // Each distinct line is loaded once in mode 1 and once in mode 2.
                BubbleGameView engine = engine(engineList(line, mode));
                assertTrue(engine.board.filledCount > 0);
                assertFalse(engine.isLevelOver());
                // 1001 is the value the joker test fires; any other next colour must already be on
                // the board.
                assertTrue(engine.nextColor == 1001 || engine.board.colorCount(engine.nextColor) > 0);
            }
        }
        BubbleGameView engine = engine(engineList(distinct.iterator().next(), 1));
        Bitmap frame = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(frame));
        // Cell (0,0) holds colour 1: its sprite is drawn at x 20, y = ceiling + 50.
        int centre = (int) (engine.bubbleSize / 2);
        // OR-ing in 0xff000000 forces full alpha on the palette entry, so it compares equal to the
        // opaque ARGB value that getPixel returns.
        assertEquals(BubbleGameView.BUBBLE_COLORS[0] | 0xff000000, frame.getPixel(20 + centre, 50 + centre));
    }

    @Test
    public void theGuideBouncesOffTheWallAndMarksTheLandingCell() {
        // One full row of eight cells, holding colours 1 to 4 in pairs.
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 2, 2, 3, 3, 4, 4);
        engine.showAimGuide = true;
        // A press near the left edge and low on the screen aims steeply left, so the guide's
        // second point lies on the left wall near x 20.
        engine.handleTouch(touch(MotionEvent.ACTION_DOWN, 60, 1050));
        assertTrue(engine.isAiming);
        assertTrue(engine.aimAngle < -45);
        assertTrue(engine.aimPath.size() >= 3);
        assertEquals(20f, engine.aimPath.get(1).x, 8f);
        assertTrue(engine.targetCell.x >= 0);
        assertEquals(0, engine.board.getValue(engine.targetCell.y, engine.targetCell.x));
        // A touch below the dead line neither aims nor shoots.
        engine.handleTouch(touch(MotionEvent.ACTION_DOWN, 500, 1150));
        assertFalse(engine.isAiming);
        engine.handleTouch(touch(MotionEvent.ACTION_UP, 500, 1150));
        assertFalse(engine.shotInFlight);
    }

    @Test
    public void aShotBouncesOffTheWallAndSnapsToTheNearestFreeCell() {
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 2, 2, 3, 3, 4, 4);
        engine.nextColor = 5;
        // Releasing above the dead line fires at once, without any ACTION_DOWN first.
        engine.handleTouch(touch(MotionEvent.ACTION_UP, 100, 900));
        assertTrue(engine.shotInFlight);
        assertEquals(Arrays.asList(0, 1), shots);
        // The message with what 4 carries a negative arg1 for this release at x 100.
        assertTrue(message(4).arg1 < 0);
        fly(engine);
        assertFalse(engine.shotInFlight);
        assertTrue(sounds.contains(4));
        // The bubble stuck to the board without popping: one more bubble and a ring.
        assertEquals(9, engine.board.filledCount);
        assertEquals(1, engine.board.colorCount(5));
        assertTrue(sounds.contains(3));
        assertTrue(engine.flyers.get(0) instanceof RingSprite);
    }

    @Test
    public void threeOfAColourPopAndWhatNoLongerHangsDrops() {
        // Row 0: colour 2 at columns 3 and 4; row 1: a 3 hanging only from (0,4).
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 1, 2, 2, 0, 1, 1, 1, 1, 0, 0, 3, 0, 1);
        // Worked count: the two rows hold 7 + 4 = 11 bubbles and the shot makes 12. Three 2s pop
        // and the 3 at (1,4) falls, which leaves 8; the four flyers match the four bubbles
        // removed.
        shootUp(engine, 2);
        assertEquals(0, engine.board.getValue(0, 3));
        assertEquals(0, engine.board.getValue(0, 4));
        assertEquals(0, engine.board.getValue(1, 4));
        assertEquals(8, engine.board.filledCount);
        assertEquals(4, engine.flyers.size());
        // Sound 2 marks the pop; the two-bubble test expects it to be absent.
        assertTrue(sounds.contains(2));
    }

    @Test
    public void twoOfAColourStay() {
        // A single 2 sits at column 3 and the shot adds a second one, so 8 + 1 = 9 bubbles remain.
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 1, 2, 3, 1, 1, 1);
        shootUp(engine, 2);
        assertEquals(9, engine.board.filledCount);
        assertEquals(2, engine.board.colorCount(2));
        assertFalse(sounds.contains(2));
    }

    @Test
    public void aJokerTakesTheColourOfTheTileGroupItTouches() {
        // Rows of 8 and 7 cells hold 14 bubbles, with colour 9 at (0,3) and at (1,2).
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 1, 9, 2, 1, 1, 1, 1, 1, 9, 0, 1, 1, 1);
        shootUp(engine, 1001);
        // It became a tile and popped with the two tiles it touched.
        assertEquals(0, engine.board.colorCount(9));
        // Worked count: 14 bubbles plus the shot, less the joker and both 9s, gives 12.
        assertEquals(12, engine.board.filledCount);
    }

    @Test
    public void classicCeilingComesDownEverySeventhShotAndPastTheLineIsLost() {
        // Mode 1 with a move limit of 0 and a single row of 1s.
        BubbleGameView engine = engine(1, 0, 8, 1, 1, 1, 1, 1, 1, 1, 1);
        float start = engine.ceilingOffset;
        // Starting at 5 makes the next shot the sixth and the one after it the seventh.
        engine.shotCount = 5;
        shootUp(engine, 2);
        assertEquals(start, engine.ceilingOffset, 0f);
        shootUp(engine, 3);
        // The seventh shot lowers the ceiling by 100 and plays sound 5.
        assertEquals(start + 100f, engine.ceilingOffset, 0f);
        assertTrue(sounds.contains(5));
        assertFalse(engine.isLevelOver());
        // Bring the rows down to the dead line: the next shot ends the level, not cleared.
        engine.ceilingOffset = 1100f - 50f - 3 * engine.rowHeight;
        shootUp(engine, 4);
        assertTrue(engine.isLevelOver());
        Message over = message(1);
        // Bit 0 of arg2 is clear for a lost level; the empty-board win sends 3.
        assertEquals(0, over.arg2 & 1);
        // arg1 carries the number of shots taken.
        assertEquals(engine.shotCount, over.arg1);
    }

    @Test
    public void puzzleEndsAtTheMoveLimitAndExtraMovesPushItBack() {
        BubbleGameView engine = engine(2, 8, 8, 1, 1, 1, 1, 1, 1, 1, 1);
        // 2 moves used plus this shot makes 3, leaving 5 of the 8.
        engine.shotCount = 2;
        shootUp(engine, 2);
        // Five moves left: the warning text flies.
        assertTrue(engine.flyers.get(engine.flyers.size() - 1) instanceof TextSprite);
        // 7 moves used plus this shot reaches the limit of 8.
        engine.shotCount = 7;
        shootUp(engine, 3);
        assertTrue(engine.isLevelOver());
        assertEquals(0, message(1).arg2 & 1);
        // Message what 2 with arg1 3 adds three moves, 8 + 3 = 11. The level resumes and
        // didTakeShot is called again with the count 8.
        Message extra = Message.obtain(null, 2, 3, 0);
        engine.handleMessage(extra);
        assertEquals(11, engine.maxMoves);
        assertFalse(engine.isLevelOver());
        assertEquals(8, (int) shots.get(shots.size() - 1));
        // The shovel belongs to classic mode only.
        try {
            engine.handleMessage(Message.obtain(null, 3, 1, 0));
            // assertTrue(false) throws an AssertionError, which is not a RuntimeException, so
            // reaching it fails the test instead of being swallowed by the catch.
            assertTrue(false);
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void anEmptyBoardWinsAndTheRowsCrackBeforeTheResult() {
        // Only two 1s, at columns 3 and 4; the shot makes three of them and clears the board with
        // one shot.
        BubbleGameView engine = engine(2, 30, 8, 0, 0, 0, 1, 1, 0, 0, 0);
        shootUp(engine, 1);
        assertEquals(0, engine.board.filledCount);
        Message over = message(1);
        // arg2 of 3 sets bit 0, the cleared flag, together with bit 1; arg1 is the single shot.
        assertEquals(3, over.arg2);
        assertEquals(1, over.arg1);
        for (int i = 0; i < 100 && engine.countdownActive; i++) {
            // Zeroing the tick time on every frame lets each update take the next countdown step
            // without waiting for real time.
            engine.countdownTickTime = 0;
            engine.update(1f);
        }
        assertTrue(sounds.contains(6));
        assertEquals(8, (int) sounds.get(sounds.size() - 1));
    }

    @Test
    public void tappingThePreviewSwapsTheCurrentAndNextBubble() {
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 2, 2, 3, 3, 4, 4);
        // Current colour 1 and queued colour 4, so a swap shows on both fields.
        engine.nextColor = 1;
        engine.queuedColor = 4;
        // Only when the remote rule allows switching.
        engine.handleTouch(touch(MotionEvent.ACTION_UP, 333, 1300));
        assertEquals(1, engine.nextColor);
        GameMode.allowBubbleSwitch = true;
        engine.handleTouch(touch(MotionEvent.ACTION_UP, 333, 1300));
        assertEquals(4, engine.nextColor);
        assertEquals(1, engine.queuedColor);
        assertTrue(sounds.contains(7));
        // Swapping the bubbles does not fire a shot.
        assertFalse(engine.shotInFlight);
    }

    @Test
    public void theTutorialHandSweepsUntilTheFirstShot() {
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 2, 2, 3, 3, 4, 4);
        engine.tutorial.active = true;
        engine.tutorial.touching = false;
        engine.tutorial.shown = true;
        for (int i = 0; i < 100; i++) engine.update(1f);
        assertEquals(0, engine.tutorial.progress);
        assertFalse(engine.tutorial.shown);
        engine.tutorial.shown = true;
        Bitmap frame = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(frame));
        // The hand is drawn at handX - bubble/2 = 740 for progress 0, on the line at y 700.
        assertNotEquals(0, frame.getPixel(740 + (int) (engine.bubbleSize * 0.75f), 700 + (int) engine.bubbleSize) & 0xffffff);
        // The first shot ends the tutorial and sends message 5.
        engine.handleTouch(touch(MotionEvent.ACTION_UP, 500, 900));
        assertFalse(engine.tutorial.active);
        assertTrue(message(5) != null);
    }

    @Test
    public void theHintShimmerStartsAfterTheIdleTimeAndEnds() {
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 2, 2, 3, 3, 4, 4);
        engine.update(1f);
        assertFalse(engine.hintActive);
        // A deadline of 0 has already passed, so the next frame starts the shimmer.
        engine.hintDeadline = 0;
        engine.update(1f);
        assertTrue(engine.hintActive);
        int steps = 0;
        while (engine.hintActive && steps < 1000) {
            // Clearing the step time lets each frame take the next shimmer step; the cap of 1000
            // keeps the loop finite.
            engine.hintStepTime = 0;
            engine.update(1f);
            steps++;
        }
        assertFalse(engine.hintActive);
        // Once the shimmer ends, the deadline is set again to a time in the future.
        assertTrue(engine.hintDeadline > System.currentTimeMillis());
    }

    @Test
    public void queuedAnglesArePlayedOneAfterAnother() {
        BubbleGameView engine = engine(2, 30, 8, 1, 1, 2, 2, 3, 3, 4, 4);
        engine.shotQueue = new ArrayList<>(Arrays.asList(0.3, -0.3));
        // Runs until no shot is flying and the queue is empty, for at most 400 frames.
        for (int i = 0; i < 400 && (engine.shotInFlight || !engine.shotQueue.isEmpty()); i++) engine.update(1f);
        assertEquals(2, engine.shotCount);
        assertTrue(engine.shotQueue.isEmpty());
        // There are three didTakeShot calls: the leading 0 seen in the shot test, then one for
        // each queued shot.
        assertEquals(3, shots.size());
    }

    @Test
    public void theSavedStateParcelKeepsTheBoardAndTheTutorialFlag() {
        GameMode.firstLevel = true;
        // 15 cells make rows of 8 and 7, so (1,6) is the last cell, holding colour 8.
        BubbleGameView engine = engine(1, 0, 8, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8);
        engine.tutorial.active = true;
        // After the round trip, only the level type, board, tutorial, seed, ceiling offset,
        // shot-in-flight flag and queued colour are checked.
        BubbleGameView.SavedGameState state = new BubbleGameView.SavedGameState(AbsSavedState.EMPTY_STATE, engine.levelType, engine.board,
                engine.tutorial, 9L, 7, 30, 4, -100f, 3, true, 1f, -2f, 300f, 400f, 6);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        BubbleGameView.SavedGameState back = BubbleGameView.SavedGameState.CREATOR.createFromParcel(parcel);
        Board board = back.board;
        assertEquals(15, board.filledCount);
        assertEquals(8, board.getValue(1, 6));
        assertEquals(1, back.levelType.modeId());
        assertTrue(back.tutorial.active);
        assertEquals(9L, back.seed);
        assertEquals(-100f, back.ceilingOffset, 0f);
        assertTrue(back.shotInFlight);
        assertEquals(6, back.queuedColor);
    }
}
