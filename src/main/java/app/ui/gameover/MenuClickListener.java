package app.ui.gameover;

import android.view.View;

import app.game.ads.BaseGameActivity$4;

import com.garvorix.utils.games.GameOverView2;

public class MenuClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public MenuClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        // A null listener ignores the click.
        GameOverView2.Listener listener = gameOverView.listener;
        if (listener != null) {
            BaseGameActivity$4 callbacks = (BaseGameActivity$4) listener;
            // Logs before finishing, while the activity is still running.
            callbacks.this$0.logEvent("game_over_menu");
            callbacks.this$0.finish();
        }
    }
}
