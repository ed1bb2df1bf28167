/*
 * Pairs the game screen with a role number and does nothing else; it is made at screen
 * construction with role 0.
 */
package board;

import com.garvorix.shooter.activities.GameBoardActivity;

/**
 * A task of the game screen, made when the screen is constructed (role 0); it holds the screen and
 * its role and has no work of its own.
 */
public class BoardTask {
    public final GameBoardActivity activity;
    public final int role;

    public BoardTask(GameBoardActivity activity, int role) {
        this.activity = activity;
        this.role = role;
    }
}
