package app.ui.gameover;

import android.view.View;

import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity$4;

import com.garvorix.utils.games.GameOverView2;

public class NextLevelClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public NextLevelClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        GameOverView2.Listener listener = gameOverView.listener;
        if (listener != null) {
            BaseGameActivity$4 callbacks = (BaseGameActivity$4) listener;
            callbacks.this$0.logEvent("game_over_next");
            BaseGameActivity activity = callbacks.this$0;
            if (!activity.adsDisabled) {
                activity.showInterstitial();
            }
            BaseGameActivity game = callbacks.this$0;
            game.resetLevel();
            // currentLevel is incremented in place, before the bounds check.
            int nextLevel = ++game.currentLevel;
            int levelCount = game.gameConfig.levelCount;
            // Stay on the last level once the end is reached
            if (nextLevel >= levelCount) {
                // Clamps to the last zero-based index; with levelCount 10, level 9 goes to 10 and
                // back to 9.
                levelCount--;
                game.currentLevel = levelCount;
            }
            game.startLevel();
        }
    }
}
