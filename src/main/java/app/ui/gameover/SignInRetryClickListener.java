/*
 * Handles the game-over leaderboard button: BoardCallbacks gets button code 3; otherwise the
 * GameOverListener's activity logs the click and either asks the user to sign in or requests the
 * leaderboard intent for the current level set.
 */
package app.ui.gameover;

import android.view.View;

import app.util.SignInDialog;
import app.base.signin.SignInFailureListener;
import app.base.signin.SignInSuccessListener;
import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity.GameOverListener;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.garvorix.utils.games.GameOverView2;

import gameover.LevelOverViewListener;

import java.util.concurrent.Executor;

public class SignInRetryClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public SignInRetryClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        // A null listener makes the click do nothing. Any other listener but the game screen's
        // board.BoardCallbacks must be a BaseGameActivity.GameOverListener, or the cast throws.
        LevelOverViewListener listener = gameOverView.listener;
        if (listener instanceof board.BoardCallbacks) {
            ((board.BoardCallbacks) listener).onGameOverButton(3);
        } else if (listener != null) {
            GameOverListener callbacks = (GameOverListener) listener;
            callbacks.activity.logButtonClick("game_over_game_controller");
            BaseGameActivity activity = callbacks.activity;
            boolean signedIn = activity.signedIn;
            if (!signedIn) {
                // When the user is not signed in, only the sign-in dialog is shown, and this click
                // does not open the leaderboard.
                new SignInDialog(activity, activity).show();
            } else {
                // The leaderboard id comes from a string resource named by the level data, so each
                // level set can point at its own leaderboard.
                String leaderboardId = activity.getString(activity.levelData.leaderboardResId);
                if (!activity.signedIn) {
                    throw new RuntimeException("Not signed in");
                }
                Task<Intent> task = activity.getLeaderboardsClient().getLeaderboardIntent(leaderboardId);
                // Both listeners run on the main thread once the asynchronous request completes,
                // which is after onClick has returned.
                Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, new SignInSuccessListener(activity));
                task.addOnFailureListener(executor, new SignInFailureListener(activity));
            }
        }
    }
}
