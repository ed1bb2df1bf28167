/*
 * Game surface that hosts the bubble engine and turns its events into listener calls. setThread
 * attaches the engine and gives it a board listener that forwards sounds, shot counts and raw
 * messages into GameViewHandler, so the engine never calls a listener directly. The handler
 * decodes each message by its what code, or hands it to the base WeakHandler when the view is gone
 * or the listener is the game screen's controller. resume, pause and destroy start and stop the
 * loop thread and drop pending messages, and onMeasure keeps the board at a 5:7 width-to-height
 * ratio.
 */
package com.garvorix.shooter.gui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import game.view.GameSurface;
import app.game.ads.BaseGameActivity;
import app.sprite.BubbleGameView;
import app.util3.LevelSprite;
import app.util3.WeakHandler;

import java.util.ArrayList;

/**
 * Displays the bubbles on the on screen, and other graphics
 */
public class GameView extends GameSurface {

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    public interface OnGameViewEventListener {
        // The game screen's ControllerListener takes the engine's messages through WeakHandler;
        // any other listener gets these calls.
        default void onMovesChanged(int moves) {
        }

        default void onSoundRequested(int soundId) {
        }

        default void onLevelFinished(boolean levelCleared, int moves, boolean levelChanged) {
        }

        default void onShoot(double angle) {
        }
    }

    /**
     * Holds the view only weakly, so a queued message does not keep a discarded view alive.
     */
    public static class GameViewHandler extends WeakHandler<GameView> {

        public GameViewHandler(GameView object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            GameView view = ref.get();
            // The base handler also takes any message whose view has been collected, because no
            // listener can be reached through it.
            if (view == null || view.gameViewEventListener instanceof BaseGameActivity.ControllerListener) {
                super.handleMessage(msg);
            } else if (view.gameViewEventListener != null) {
                OnGameViewEventListener listener = view.gameViewEventListener;
                if (msg.what == 1) {
                    // arg1 carries the moves and arg2 is a bit set: bit 0 means cleared, bit 1
                    // means the level changed. arg2 = 3 reports cleared with a level change.
                    listener.onLevelFinished((msg.arg2 & 1) == 1, msg.arg1, (msg.arg2 & 2) == 2);
                } else if (msg.what == 2) {
                    listener.onSoundRequested(msg.arg1);
                } else if (msg.what == 3) {
                    listener.onMovesChanged(msg.arg1);
                } else if (msg.what == 4) {
                    // The angle travels as an integer scaled by a million, so an arg1 of 1570796
                    // arrives as 1.570796.
                    listener.onShoot(msg.arg1 / 1E06);
                }
            }
        }
    }

    public GameViewHandler handler = new GameViewHandler(this);

    /**
     * Handler message codes for a sound event and for the shot count (shown as the moves).
     */
    private static final int MESSAGE_SOUND_REQUESTED = 2;
    private static final int MESSAGE_MOVES_CHANGED = 3;

    public OnGameViewEventListener gameViewEventListener;

    public BubbleGameView gameEngine;

    /**
     * Every code that pause clears; 5 is cleared here but has no branch in the handler.
     */
    public static final int[] MESSAGE_TYPES = new int[]{1, 2, 3, 4, 5};

    public GameView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs setThread first, because gameEngine is null until then. Turning off the tutorial
     * lets the engine play the queued shots.
     */
    public void setAutoPlay(ArrayList<Double> shotQueue) {
        // The engine needs gameEngine set, so setThread must run first; the same rule holds for
        // the other engine setters.
        gameEngine.shotQueue = shotQueue;
        gameEngine.tutorial.active = false;
    }

    public void setBubbleBlowupScheme(int mode) {
        gameEngine.blowupScheme = mode;
    }

    public void setExtraMoveShovel(int extraMoveShovel) {

        if (extraMoveShovel != 0) {
            // This goes into the engine's own message queue, not this view's handler; a zero count
            // posts nothing.
            gameEngine.postMessage(3, extraMoveShovel, 0, null);
        }
    }

    public void setExtraMoves(int extraMoves) {

        if (extraMoves != 0) {
            gameEngine.postMessage(2, extraMoves, 0, null);
        }
    }

    public void setThread(final BubbleGameView thread) {

        gameEngine = thread;
        // The engine reports through this listener, and each callback reaches the handler as a
        // message, so listener calls happen on the handler's thread rather than the caller's.
        gameEngine.listener = new BubbleGameView.BoardListener() {

            @Override
            public void playSound(final int eventId) {

                final Message message = Message.obtain();
                message.what = MESSAGE_SOUND_REQUESTED;
                message.arg1 = eventId;
                handler.sendMessage(message);
            }

            @Override
            public void didTakeShot(final int shotCount) {
                final Message message = Message.obtain();

                message.what = MESSAGE_MOVES_CHANGED;
                message.arg1 = shotCount;
                handler.sendMessage(message);
            }

            @Override
            public void sendMessage(Message message) {
                // Engine messages pass through unchanged, so their what codes must follow the
                // handler's scheme above.
                handler.sendMessage(message);
            }
        };

    }

    /**
     * Starts the loop thread, as the game screen does on resume.
     */
    public void resume() {
        // Stops any running loop first, so two loop threads never share the same gameLoop.
        if (gameLoop.thread != null) {
            gameLoop.stopThread();
        }
        gameLoop.running = true;
        // Resets the timestamp so timing restarts from this call, not from before the pause.
        gameLoop.lastTime = System.currentTimeMillis();
        (gameLoop.thread = new Thread(gameLoop, "GameViewThread")).start();
    }

    public void pause() {
        gameLoop.stopThread();
        // Drops queued events, so no listener call arrives while the game is paused.
        for (int messageType : MESSAGE_TYPES) {
            handler.removeMessages(messageType);
        }
    }

    public void destroy() {
        gameLoop.stopThread();
        // Frees each sprite's resources; after this the view needs fresh sprites before it can
        // draw again.
        for (LevelSprite sprite : gameLoop.bitmaps) {
            sprite.destroy();
        }
        gameLoop.clearMessages();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int surfaceWidth;

        // The ratio is 5/7. Landscape 1400 x 1000 gives a width of 714; portrait 1000 x 1200 first
        // wants a height of 1400, too tall, so the width shrinks to 1200 / 1400 x 1000 = 857.
        double size = Math.min(width, height);

        if (height < width) {
            surfaceWidth = (int) (size * 0.7142857142857143);

        } else {
            surfaceWidth = (int) size;
            int surfaceHeight = (int) (size / 0.7142857142857143);

            // Shrink the width so that the full aspect ratio fits into the available height
            if (surfaceHeight > height) {
                surfaceWidth = (int) ((double) height / (double) surfaceHeight * size);
            }
        }

        // The full offered height is always kept; only the width follows the ratio.
        setMeasuredDimension(surfaceWidth, height);
    }

    public void setOnGameViewEventListener(OnGameViewEventListener listener) {
        this.gameViewEventListener = listener;
    }
}
