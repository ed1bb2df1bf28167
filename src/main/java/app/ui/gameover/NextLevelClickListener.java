/*
 * Handles the game-over next-level button: BoardCallbacks gets button code 2; otherwise the
 * GameOverListener's activity logs the click, may show an interstitial, resets, and starts the
 * following level.
 */
package app.ui.gameover;

import android.view.View;

import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity.GameOverListener;

import com.garvorix.utils.games.GameOverView2;

import gameover.LevelOverViewListener;

public class NextLevelClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public NextLevelClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        LevelOverViewListener listener = gameOverView.listener;
        if (listener instanceof board.BoardCallbacks) {
            ((board.BoardCallbacks) listener).onGameOverButton(2);
        } else if (listener != null) {
            GameOverListener callbacks = (GameOverListener) listener;
            callbacks.activity.logButtonClick("game_over_next");
            BaseGameActivity activity = callbacks.activity;
            if (activity.adsEnabled) {
                activity.showInterstitialIfReady();
            }
            activity.resetLevel();
            // The increment is clamped to the last index: with levelCount 10 and currentLevel 9,
            // nextLevel becomes 10, so currentLevel is set back to 9 and the last level starts
            // again.
            int nextLevel = ++activity.currentLevel;
            int levelCount = activity.levelData.levelCount;
            // Stay on the last level once the end is reached
            if (nextLevel >= levelCount) {
                levelCount--;
                activity.currentLevel = levelCount;
            }
            activity.startLevel();
        }
    }
}
