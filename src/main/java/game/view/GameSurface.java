/*
 * Hosts the game loop on a SurfaceView and connects platform events to it. The constructor
 * registers itself for surface callbacks and gets its loop through GameView.setThread. Surface
 * callbacks switch drawing on and off and recompute the scale that fits the logical 1000 by 1400
 * area. Touches are copied into the loop's pending slot, and instance state is saved and restored
 * through BubbleGameView.SavedGameState.
 */
package game.view;

import android.content.Context;
import android.media.SoundPool;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util2.AppUtils;
import app.game2.GameMode;
import app.sprite.BubbleGameView;
import app.util3.SeededRandom;
import app.util3.SystemRandom;

import com.garvorix.shooter.gui.GameView;

public abstract class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
    public SoundPool soundPool;
    public SurfaceHolder holder;
    public GameLoop gameLoop;

    /**
     * Works only for GameView subclasses: this is cast to GameView, and gameLoop is read from its
     * gameEngine after setThread.
     */
    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        GameView view = (GameView) this;
        view.setThread(new BubbleGameView(getContext(), holder));
        gameLoop = view.gameEngine;
    }

    public void onGameReady() {
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedGameState produced by onSaveInstanceState, otherwise this
        // cast throws ClassCastException.
        BubbleGameView.SavedGameState saved = (BubbleGameView.SavedGameState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        BubbleGameView game = (BubbleGameView) gameLoop;
        GameMode levelType = game.levelType = saved.levelType;
        game.board = saved.board;
        game.tutorial = saved.tutorial;
        // levelIndex is restored before the random source is rebuilt because SeededRandom takes it
        // along with the seed.
        game.levelIndex = saved.levelIndex;
        // Seeded modes rebuild their colour source from the level data asset, the saved seed and
        // levelIndex; other modes get a fresh SystemRandom, so restored colours there do not
        // repeat the earlier sequence.
        if (levelType.usesSeededColors()) {
            byte[] levelData = AppUtils.readAsset(game.context, "levels-data");
            game.colorSource = new SeededRandom(levelData, saved.seed, game.levelIndex);
        } else {
            game.colorSource = new SystemRandom();
        }
        game.maxMoves = saved.maxMoves;
        game.shotCount = saved.shotCount;
        game.ceilingOffset = saved.ceilingOffset;
        game.nextColor = saved.nextColor;
        game.shotInFlight = saved.shotInFlight;
        game.shotDx = saved.shotDx;
        game.shotDy = saved.shotDy;
        game.shotX = saved.shotX;
        game.shotY = saved.shotY;
        game.queuedColor = saved.queuedColor;
        // Runs only after every field is restored; then the listener gets the score and paused is
        // cleared.
        game.resetBoard();
        // A finished level sends its result again, at once and not held (false): the screen shows it
        // without counting the level end a second time.
        game.notifyIfOver(false);
        BubbleGameView.BoardListener listener = game.listener;
        if (listener != null) {
            listener.didTakeShot(game.shotCount);
        }
        game.paused = false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BubbleGameView game = (BubbleGameView) gameLoop;
        // The saved seed is the next long drawn from colorSource, so saving also advances the live
        // colour source.
        return new BubbleGameView.SavedGameState(superState, game.levelType, game.board, game.tutorial,
                game.colorSource.nextLong(), game.levelIndex, game.maxMoves, game.shotCount, game.ceilingOffset, game.nextColor,
                game.shotInFlight, game.shotDx, game.shotDy, game.shotX, game.shotY, game.queuedColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gameLoop.inputLock.lock();
        try {
            //input events can not be recycled!
            gameLoop.pendingTouch = MotionEvent.obtain(event);
        } finally {
            gameLoop.inputLock.unlock();
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        float newWidth = width;
        float newHeight = height;
        // Locks are taken in the order inputLock, drawLock, surfaceHolder, which matches render
        // and setDrawing, so sizes cannot change halfway through a frame.
        gameLoop.inputLock.lock();
        gameLoop.drawLock.lock();
        try {
            synchronized (gameLoop.surfaceHolder) {
                gameLoop.width = newWidth;
                gameLoop.height = newHeight;
                final float xRatio = newWidth / 1000f;
                final float yRatio = newHeight / 1400f;
                // The smaller ratio fits the whole logical area: 1080 × 1920 gives 1.08 against
                // about 1.37, so scale is 1.08 and the area fills the width.
                gameLoop.scale = Math.min(xRatio, yRatio);
                gameLoop.onResize();
            }
        } finally {
            gameLoop.drawLock.unlock();
            gameLoop.inputLock.unlock();
        }
        // When the loop is not running, one frame is drawn at once so the resized surface is not
        // left blank.
        if (!gameLoop.running) gameLoop.render();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Drawing follows the surface's lifetime: it turns on here and off when the surface is
        // destroyed.
        gameLoop.setDrawing(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        gameLoop.setDrawing(false);
    }
}
