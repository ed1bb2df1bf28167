package app.ui.gameover;

import com.garvorix.utils.games.GameOverView2;
import com.garvorix.utils.games.StarsView;

/**
 * Holds the game-over view it was created for.
 */
public class GameOverStarsHolder implements StarsView.Listener {

    public final GameOverView2 gameOverView;

    public GameOverStarsHolder(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }
}
