package app.ui.gameover;

import android.view.View;

import app.util.SignInDialog;
import app.base.signin.SignInFailureListener;
import app.base.signin.SignInSuccessListener;
import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity$4;

import c.d.b.d.d.a.a.u2cc;
import c.d.b.d.m.u2c6;
import c.d.b.d.m.u2c8;

import com.garvorix.utils.games.GameOverView2;

import java.util.concurrent.Executor;

public class SignInRetryClickListener implements View.OnClickListener {
    public final GameOverView2 gameOverView;

    public SignInRetryClickListener(GameOverView2 gameOverView) {
        this.gameOverView = gameOverView;
    }

    @Override
    public void onClick(View view) {
        // A null listener makes the click do nothing. Any other listener must be a
        // BaseGameActivity$4, or the cast throws.
        GameOverView2.Listener listener = gameOverView.listener;
        if (listener != null) {
            BaseGameActivity$4 callbacks = (BaseGameActivity$4) listener;
            callbacks.this$0.logEvent("game_over_game_controller");
            BaseGameActivity activity = callbacks.this$0;
            boolean signedIn = activity.signedIn;
            // Without sign-in, a sign-in dialog is shown instead of sending the request.
            if (!signedIn) {
                if (!signedIn) {
                    new SignInDialog(activity, activity).show();
                }
            } else {
                String leaderboardId = activity.getString(activity.gameConfig.leaderboardId);
                // Throws if sign-in state changed after the check above.
                if (!activity.signedIn) {
                    throw new RuntimeException("Not signed in");
                }
                c.d.b.d.d.a.u2bc client = (c.d.b.d.j.h.u2bf) activity.getGamesClient();
                c.d.b.d.j.h.u2c0 request = new c.d.b.d.j.h.u2c0(leaderboardId, -1, -1);
                u2cc.u2ba callBuilder = new u2cc.u2ba<>(null);
                callBuilder.ʺ = new c.d.b.d.j.h.u2bc(request);
                u2c6 task = client.ʼ(0, callBuilder.ʺ());
                SignInSuccessListener successListener = new SignInSuccessListener(activity);
                Executor executor = u2c8.ʺ;
                // Success and failure listeners share one executor; exactly the outcome that
                // arrives is handled by its listener.
                task.ʽ(executor, successListener);
                task.ʼ(executor, new SignInFailureListener(activity));
            }
        }
    }
}
