/*
 * Receives every event of the game screen and turns each into a call on GameBoardActivity. Engine
 * events cover level end, sounds, moves and shots. Wallet events cover coin changes, bought moves
 * and ad-free time, and ad events cover earned rewards. Game-over button presses are handled here
 * too. A level result the engine holds back is kept in pendingWin and pendingShots until sound
 * event 8 releases it. A new instance is also made as the spend-coins callback in
 * BoardClickListener, so it keeps no state beyond that held result.
 */
package board;

import android.content.Intent;
import android.view.View;

import app.base.signin.SignInFailureListener;
import app.base.signin.SignInSuccessListener;
import app.rewards.CoinManager;
import app.util.SignInDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.garvorix.shooter.activities.GameBoardActivity;
import com.garvorix.shooter.gui.GameView;

import gameover.LevelOverViewListener;

import mediation.AdCallbacks;

/**
 * The game screen's callbacks: the engine's events (level end, sounds, moves, shots), the wallet's
 * coin changes, extra moves bought, the rewards of watched videos, the ad-free time bought, and the
 * game-over view's buttons.
 */
public class BoardCallbacks implements GameView.OnGameViewEventListener, LevelOverViewListener,
        CoinManager.CoinListener, CoinManager.MovesCallback, CoinManager.RemoveAdsCallback, AdCallbacks {
    /** The levels of an episode, past which "next" stays on the last one. */
    public static final int LEVEL_CAP = 118000;

    public final GameBoardActivity activity;

    // a level result held back by the engine until its countdown ends (event 8)
    public boolean pendingWin;
    public int pendingShots;

    public BoardCallbacks(GameBoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLevelFinished(boolean levelCleared, int moves, boolean held) {
        if (!held) {
            activity.onLevelEnded(moves, levelCleared, false);
        } else {
            pendingWin = levelCleared;
            pendingShots = moves;
        }
    }

    @Override
    public void onSoundRequested(int soundId) {
        // Event 8 delivers whatever result was last held, passing true as the third argument so
        // the activity can tell it apart from an immediate result.
        if (soundId == 8) {
            activity.onLevelEnded(pendingShots, pendingWin, true);
        }
        // Event 5 is silent in mode 2 episodes.
        if (soundId != 5 || activity.episodeData.levelType.shovelType() != 2) {
            // Integer.MIN_VALUE marks an event with no mapped sound, and such an event plays
            // nothing.
            final int sound = activity.soundIds.get(soundId, Integer.MIN_VALUE);
            if (sound != Integer.MIN_VALUE) {
                GameBoardActivity.onSound(activity, sound);
            }
        }
    }

    @Override
    public void onMovesChanged(int moves) {
        // With a move limit the bar shows the moves left. For example, a limit of 30 with 5 extra
        // moves after 12 moves shows 23. Without a limit it shows the moves made.
        if (activity.episodeData.levelType.hasMoveLimit()) {
            activity.gameStateView.setMoves(activity.moveLimit + activity.extraMoves - moves);
        } else {
            activity.gameStateView.setMoves(moves);
        }
    }

    @Override
    public void onShoot(double angle) {
        // Any shot marks the level as started. Angles are recorded only while the activity's list
        // exists.
        activity.levelStarted = true;
        if (activity.shootingAngles != null) {
            activity.shootingAngles.add(angle);
        }
    }

    @Override
    public void onCoinChange(long coins) {
        activity.topBarView.setCoins(coins);
    }

    @Override
    public void addExtraMoves(int moves) {
        activity.addExtraMoves(moves);
    }

    @Override
    public void applyAdFreeTime(long freeTime) {
        activity.disableAdsFor(freeTime);
    }

    @Override
    public void onAdShown(String placement) {
    }

    @Override
    public void onRewardEarned(String placement, String rewardType, int amount) {
        // Coins are added to the wallet, and the amount is the number of coins. A moves reward
        // only stores a flag in the settings, whatever the amount. For the remove-ads reward, the
        // amount is passed as the ad-free time. Any other reward type is ignored.
        if ("reward_type_coins".equals(rewardType)) {
            activity.coinsWallet.addCoins(activity, amount);
        } else if ("reward_type_moves".equals(rewardType)) {
            activity.gameSettings.saveRewardedExtraMoves(activity, true);
        } else if ("reward_type_remove_ads".equals(rewardType)) {
            activity.disableAdsFor(amount);
        }
    }

    /** The game-over view's buttons: 0 menu, 1 retry, 2 next level, 3 the episode's leaderboard. */
    public void onGameOverButton(int button) {
        // Button 3 returns early and never hides the game-over view, so the player comes back to
        // it from sign-in or the leaderboard.
        if (button == 3) {
            activity.logButtonClick("game_over_game_controller");
            // Signed out, the sign-in dialog; signed in, the leaderboard's screen.
            if (!activity.signedIn) {
                new SignInDialog(activity, activity).show();
            } else {
                Task<Intent> task = activity.getLeaderboardsClient()
                        .getLeaderboardIntent(activity.getString(activity.episodeData.leaderboardResId));
                // Both results of the leaderboard-intent task are handled on the main thread by
                // the sign-in listener classes.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SignInSuccessListener(activity));
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new SignInFailureListener(activity));
            }
            return;
        }
        if (button == 0) {
            activity.logButtonClick("game_over_menu");
            activity.finish();
            return;
        }
        activity.logButtonClick(button == 1 ? "game_over_retry" : "game_over_next");
        // Only "next" advances the level. At the cap, for example at level 117999, the increment
        // gives 118000, which is set back to 117999, so the last level is replayed. Retry reloads
        // the current level unchanged.
        if (button == 2 && ++activity.currentLevel >= LEVEL_CAP) {
            activity.currentLevel = LEVEL_CAP - 1;
        }
        // The view is hidden before the level loads.
        activity.hideGameOver();
        activity.loadLevel();
    }
}
