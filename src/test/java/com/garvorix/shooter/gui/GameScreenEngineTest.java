package com.garvorix.shooter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;

/** The engine inside the real game screen: touches on its GameView, frames of its loop, results on its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenEngineTest {

    private static ActivityController<GameBoardActivity> start(int episode, int level) {
        Activity selector = Robolectric.buildActivity(Activity.class).setup().get();
        LevelSelectorActivity.startLevelActivity(selector, GameBoardActivity.class, episode, level);
        Intent intent = shadowOf(selector).getNextStartedActivity();
        ActivityController<GameBoardActivity> controller = Robolectric.buildActivity(GameBoardActivity.class, intent).setup();
        GameView view = controller.get().gameView;
        // The test plays the loop's part: its thread is stopped and the surface gets the layout size.
        view.gameLoop.stopThread();
        view.surfaceChanged(view.getHolder(), 0, 1000, 1400);
        return controller;
    }

    private static void touch(GameView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        view.gameLoop.processInput();
    }

    private static void frames(BubbleGameView engine) {
        for (int i = 0; i < 300 && (engine.shotInFlight || engine.flyers.size() > 0 || engine.isSnapping); i++) engine.update(1f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFirstLevelPlaysWithTouchesOnTheGameScreen() {
        ActivityController<GameBoardActivity> controller = start(100, 0);
        GameBoardActivity activity = controller.get();
        GameView view = activity.gameView;
        BubbleGameView engine = view.gameEngine;
        assertTrue(engine.gameState.dirty);
        int filled = engine.board.filledCount;

        touch(view, MotionEvent.ACTION_DOWN, 60, 1050);
        assertTrue(engine.isAiming);
        assertEquals(20f, engine.aimPath.get(1).x, 8f);
        Bitmap frame = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(frame));

        touch(view, MotionEvent.ACTION_UP, 60, 1050);
        frames(engine);
        assertFalse(engine.gameState.dirty);
        assertEquals("1", activity.gameStateView.scoreView.getText().toString());
        assertEquals(1, activity.shootAngles.size());
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.knock_metal2));
        assertTrue(engine.board.filledCount != filled);
        controller.pause().stop().destroy();
    }
}
