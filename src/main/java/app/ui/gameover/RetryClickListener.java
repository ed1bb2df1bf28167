/*
 * Handles the game-over retry button: BoardCallbacks gets button code 1; any other non-null
 * listener is cast to GameOverListener, and its activity logs the click and replays the current
 * level.
 */
package app.ui.gameover;

import android.view.View;

import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity.GameOverListener;

import com.garvorix.utils.games.GameOverView2;

import gameover.LevelOverViewListener;

public class RetryClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public RetryClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        LevelOverViewListener listener = gameOverView.listener;
        if (listener instanceof board.BoardCallbacks) {
            ((board.BoardCallbacks) listener).onGameOverButton(1);
        } else if (listener != null) {
            GameOverListener callbacks = (GameOverListener) listener;
            callbacks.activity.logButtonClick("game_over_retry");
            BaseGameActivity activity = callbacks.activity;
            // The interstitial is offered only when ads are enabled, and before resetLevel and
            // startLevel reuse the unchanged currentLevel.
            if (activity.adsEnabled) {
                activity.showInterstitialIfReady();
            }
            activity.resetLevel();
            activity.startLevel();
        }
    }
}
