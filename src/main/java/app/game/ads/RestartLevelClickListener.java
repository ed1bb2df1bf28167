/*
 * Click handler for the restart button; it calls two methods of the game activity.
 */
package app.game.ads;

import android.view.View;

/**
 * The top bar's restart button: plays the current level again from the start.
 */
public class RestartLevelClickListener implements View.OnClickListener {
    public final BaseGameActivity activity;

    public RestartLevelClickListener(BaseGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The level is restarted first so the board shown next displays the fresh state.
        activity.startLevel();
        activity.showGameBoard();
    }
}
