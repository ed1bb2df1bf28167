package app.ui.gameover;

import android.view.View;

import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity$4;

import com.garvorix.utils.games.GameOverView2;

public class RetryClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public RetryClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        GameOverView2.Listener listener = gameOverView.listener;
        if (listener != null) {
            BaseGameActivity$4 callbacks = (BaseGameActivity$4) listener;
            callbacks.this$0.logEvent("game_over_retry");
            BaseGameActivity activity = callbacks.this$0;
            // The interstitial is requested before the level restarts, and only when ads are not
            // disabled.
            if (!activity.adsDisabled) {
                activity.showInterstitial();
            }
            BaseGameActivity game = callbacks.this$0;
            // currentLevel is left as is, so the same level starts again.
            game.resetLevel();
            game.startLevel();
        }
    }
}
