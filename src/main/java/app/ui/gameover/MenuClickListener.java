/*
 * Handles the game-over menu button: the game board's BoardCallbacks gets button code 0, while any
 * other non-null listener is cast to GameOverListener, whose activity logs the click and finishes.
 * A null listener makes the click do nothing.
 */
package app.ui.gameover;

import android.view.View;

import app.game.ads.BaseGameActivity.GameOverListener;

import com.garvorix.utils.games.GameOverView2;

import gameover.LevelOverViewListener;

public class MenuClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public MenuClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        LevelOverViewListener listener = gameOverView.listener;
        if (listener instanceof board.BoardCallbacks) {
            ((board.BoardCallbacks) listener).onGameOverButton(0);
        } else if (listener != null) {
            GameOverListener callbacks = (GameOverListener) listener;
            callbacks.activity.logButtonClick("game_over_menu");
            callbacks.activity.finish();
        }
    }
}
