package com.garvorix.shooter.gui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import game.view.GameSurface;
import app.sprite.BubbleGameView;
import app.util3.WeakHandler;

import java.util.ArrayList;

/**
 * Displays the bubbles on the on screen, and other graphics
 */
public class GameView extends GameSurface {

    public interface OnGameViewEventListener {
    }

    public static class GameViewHandler extends WeakHandler<GameView> {

        public GameViewHandler(GameView object) {
            super(object);
        }
    }

    public GameViewHandler handler = new GameViewHandler(this);

    /**
     * These match the event codes 2 and 3 sent in setExtraMoves and setExtraMoveShovel, and are
     * reused as handler message codes.
     */
    private static final int TEXT_EXTRA_MOVES = 2;
    private static final int TEXT_EXTRA_SHOVEL = 3;

    public OnGameViewEventListener gameViewEventListener;

    public BubbleGameView gameEngine;

    public static final int[] starValues = new int[]{1, 2, 3, 4, 5};

    public GameView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs setThread first, because gameEngine is null until then. Turning off manual control
     * lets the engine play the queued shots.
     */
    public void setAutoPlay(ArrayList<Double> shotQueue) {
        gameEngine.shotQueue = shotQueue;
        gameEngine.gameState.manualControl = false;
    }

    public void setBubbleBlowupScheme(int mode) {
        gameEngine.mode = mode;
    }

    public void setExtraMoveShovel(int extraMoveShovel) {

        // A zero is skipped, so no event is sent when nothing changes.
        if (extraMoveShovel != 0) {
            gameEngine.sendEvent(3, extraMoveShovel, 0, null);
        }
    }

    public void setExtraMoves(int extraMoves) {

        if (extraMoves != 0) {
            gameEngine.sendEvent(2, extraMoves, 0, null);
        }
    }

    public void setThread(final BubbleGameView thread) {

        gameEngine = thread;
        gameEngine.listener = new BubbleGameView.BoardListener() {

            @Override
            public void onExtraMovesChanged(final int extraMoves) {

                // Goes through handler, so the update runs on the handler's thread instead of the
                // caller's.
                final Message message = Message.obtain();
                message.what = TEXT_EXTRA_MOVES;
                message.arg1 = extraMoves;
                handler.sendMessage(message);
            }

            @Override
            public void onExtraMoveShovelChanged(final int extraMoves) {
                final Message message = Message.obtain();

                message.what = TEXT_EXTRA_SHOVEL;
                message.arg1 = extraMoves;
                handler.sendMessage(message);
            }
        };

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int surfaceWidth;

        double size = (double) Math.min(width, height);

        if (height < width) {
            // 0.7142857142857143 is 5/7, the width-to-height ratio. For landscape 1400x1000, size
            // is 1000 and the width becomes 714.
            surfaceWidth = (int) (size * 0.7142857142857143);

        } else {
            surfaceWidth = (int) size;
            // For portrait 1000x1200, surfaceHeight is 1400, which is more than 1200. The width
            // then shrinks to 1200/1400*1000 = 857.
            int surfaceHeight = (int) (size / 0.7142857142857143);

            // Shrink the width so that the full aspect ratio fits into the available height
            if (surfaceHeight > height) {
                surfaceWidth = (int) ((double) height / (double) surfaceHeight * size);
            }
        }

        // The view always takes the full available height; only the width is limited.
        setMeasuredDimension(surfaceWidth, height);
    }

    public void setOnGameViewEventListener(OnGameViewEventListener listener) {
        this.gameViewEventListener = listener;
    }
}
