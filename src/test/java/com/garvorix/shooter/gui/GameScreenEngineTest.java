/*
 * Drives one level of the real game screen from the test thread, with no running game loop. start
 * opens the board activity with the intent the level selector sends, stops the loop thread and
 * gives the surface a fixed size. touch then feeds a MotionEvent to the view and has the loop
 * process it at once. frames steps the engine until shots, flyers and snapping have settled, then
 * drains the main looper. The single test aims, swaps the queued bubble, fires, and checks the
 * engine fields, the sounds played and the board count.
 */
package com.garvorix.shooter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import app.levelselect.LevelSelectorActivity;
import app.sprite.BubbleGameView;

import com.garvorix.shooter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine inside the real game screen: touches on its GameView, frames of its loop, results on its views. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenEngineTest {

    /**
     * The intent is made by LevelSelectorActivity.startLevelActivity and read back from a
     * throwaway activity, so the game screen gets exactly the extras a real level start carries.
     */
    private static ActivityController<GameBoardActivity> start(int episode, int level) {
        Activity selector = Robolectric.buildActivity(Activity.class).setup().get();
        LevelSelectorActivity.startLevelActivity(selector, GameBoardActivity.class, episode, level);
        Intent intent = shadowOf(selector).getNextStartedActivity();
        ActivityController<GameBoardActivity> controller = Robolectric.buildActivity(GameBoardActivity.class, intent).setup();
        GameView view = controller.get().gameView;
        // The test plays the loop's part: its thread is stopped and the surface gets the layout size.
        view.gameLoop.stopThread();
        // Every coordinate the test touches (x 60 and 333, y 1050 and 1300) is measured on this
        // 1000 by 1400 surface, so changing the size changes what those touches hit.
        view.surfaceChanged(view.getHolder(), 0, 1000, 1400);
        return controller;
    }

    /**
     * With the loop thread stopped, processInput is what hands the dispatched event to the engine;
     * without it the asserts after a touch would see the engine unchanged.
     */
    private static void touch(GameView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        view.gameLoop.processInput();
    }

    private static void frames(BubbleGameView engine) {
        // Each update(1f) is one frame; stepping ends once no shot is in flight, no flyers remain
        // and no snap runs, and 300 frames cap it so a shot that never settles cannot hang the
        // test. Idling the main looper then runs whatever the engine posted before the asserts
        // look.
        for (int i = 0; i < 300 && (engine.shotInFlight || engine.flyers.size() > 0 || engine.isSnapping); i++) engine.update(1f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGuideBouncesTheSwapFollowsRemoteConfigAndTheShotLandsOnTheScreensBoard() {
        ActivityController<GameBoardActivity> controller = start(100, 0);
        GameBoardActivity activity = controller.get();
        GameView view = activity.gameView;
        BubbleGameView engine = view.gameEngine;
        // Only a change in filledCount is checked later, so the shot passes whether it adds
        // bubbles or removes some.
        int filled = engine.board.filledCount;

        // The settings turn the guide on: it bounces off the left wall and marks a free cell.
        touch(view, MotionEvent.ACTION_DOWN, 60, 1050);
        assertTrue(engine.isAiming);
        // The second point of aimPath is the first bend of the guide; a touch at x 60 must put it
        // within 8 of x 20, beside the left wall.
        assertEquals(20f, engine.aimPath.get(1).x, 8f);
        // getValue takes the row (targetCell.y) first and the column (targetCell.x) second; 0
        // means the marked cell is empty.
        assertEquals(0, engine.board.getValue(engine.targetCell.y, engine.targetCell.x));

        // Remote config allows the swap: a tap on the next bubble trades it with the current one.
        int current = engine.nextColor, next = engine.queuedColor;
        // The tap at 333,1300 lands on the next bubble; the colors trading places while shotCount
        // stays 0 shows it swapped instead of firing.
        touch(view, MotionEvent.ACTION_UP, 333, 1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, engine.nextColor);
        assertEquals(current, engine.queuedColor);
        assertEquals(0, engine.shotCount);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.bubble_crack));

        // Releasing at the aimed point fires the shot, which frames then plays out until it lands.
        touch(view, MotionEvent.ACTION_UP, 60, 1050);
        frames(engine);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.knock_metal2));
        assertTrue(engine.board.filledCount != filled);
        // Ends the activity inside the test so the game view and its sound pool are torn down
        // here.
        controller.pause().stop().destroy();
    }
}
