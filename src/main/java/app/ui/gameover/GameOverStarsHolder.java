package app.ui.gameover;

import app.game.ads.BaseGameActivity;

import com.garvorix.shooter.activities.GameBoardActivity;
import com.garvorix.utils.games.GameOverView2;

import gameover.OnStarAnimationEndListener;

/**
 * Holds the game-over view it was created for, and plays the star sound as each star lands.
 */
public class GameOverStarsHolder implements OnStarAnimationEndListener {

    public final GameOverView2 gameOverView;

    public GameOverStarsHolder(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onStarAnimationEnd() {
        if (gameOverView.getContext() instanceof GameBoardActivity) {
            // activities.GameBoardActivity plays its own pop sound
            GameBoardActivity board = (GameBoardActivity) gameOverView.getContext();
            GameBoardActivity.onSound(board, board.soundIdPop);
            return;
        }
        BaseGameActivity activity = (BaseGameActivity) gameOverView.getContext();
        BaseGameActivity.playSound(activity, activity.starHitSoundId);
    }
}
