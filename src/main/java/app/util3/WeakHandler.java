package app.util3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.game.ads.BaseGameActivity;
import app.game.ads.BaseGameActivity.ControllerListener;

import com.garvorix.shooter.gui.GameView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds its target weakly, so a queued message does not keep it alive; messages that arrive after
 * the target is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {
    public final WeakReference<T> ref;
    public WeakHandler(T t) {
        ref = new WeakReference<T>(t);
    }

    public void handleMessage(Message msg) {
        final T t = ref.get();
        if (t == null) return;

        // The target must be a GameView, and the listener below a ControllerListener; any other
        // type throws ClassCastException.
        GameView view = (GameView) t;
		
        switch (msg.what) {
            case 1: {
                final GameView.OnGameViewEventListener listener = view.gameViewEventListener;
                if (listener != null) {
                    final int levelState = msg.arg2;
                    // arg2 carries bit flags: bit 0 is success and bit 1 is held. For example,
                    // arg2 = 3 is a success whose result is held back.
                    final boolean success = (levelState & 1) == 1;
                    final boolean held = (levelState & 2) == 2;
                    final int spareCount = msg.arg1;
                    final BaseGameActivity activity = ((ControllerListener) listener).activity;
                    // a held result waits for event 8
                    if (!held) {
                        activity.showGameOver(success, spareCount, held);
                    } else {
                        activity.pendingSuccess = success;
                        activity.pendingSpareCount = spareCount;
                    }
                }
                break;
            }
            case 2: {
                final GameView.OnGameViewEventListener listener = view.gameViewEventListener;
                if (listener != null) {
                    final int soundId = msg.arg1;
                    final BaseGameActivity activity = ((ControllerListener) listener).activity;
                    if (soundId == 8) {
                        // Event 8 shows the held result and then still goes through the sound
                        // lookup below.
                        ((ControllerListener) listener).onFinishLevel(activity.pendingSuccess, activity.pendingSpareCount);
                    }
                    // Event 5 is skipped only in mode 2. Integer.MIN_VALUE marks an event with no
                    // mapped sound.
                    if (soundId != 5 || activity.levelData.levelType.shovelType() != 2) {
                        final int sound = activity.soundIds.get(soundId, Integer.MIN_VALUE);
                        if (sound != Integer.MIN_VALUE) {
                            BaseGameActivity.playSound(activity, sound);
                        }
                    }
                }

                break;
            }
            case 3: {
                final GameView.OnGameViewEventListener listener = view.gameViewEventListener;
                if (listener != null) {
                    final int shotCount = msg.arg1;
                    final BaseGameActivity activity = ((ControllerListener) listener).activity;
                    if (activity.levelData.levelType.hasMoveLimit()) {
                        // With a move limit, this shows the moves left. For example, a limit of 20
                        // plus 5 bonus minus 7 gives 18.
                        activity.gameStateView.setMoves(activity.maxBubbles + activity.extraMoves - shotCount);
                    } else {
                        activity.gameStateView.setMoves(shotCount);
                    }
                    final ArrayList<Double> replayAngles = activity.replayAngles;
                    if (replayAngles != null && replayAngles.size() > 0) {
                        // The replay angles are handed over once and then cleared, so later
                        // messages do not start auto-play again.
                        activity.gameView.setAutoPlay(activity.replayAngles);
                        activity.replayAngles = null;
                    }
                }
				
                break;
            }
            case 4: {
                final GameView.OnGameViewEventListener listener = view.gameViewEventListener;
                if (listener != null) {
                    final int scaledAngle = msg.arg1;
                    // arg1 is the angle scaled up by one million; for example, 2500000 is 2.5.
                    ((ControllerListener) listener).onShoot(scaledAngle / 1E06);
                }
				
                break;
            }
            case 5: { // TUTORIAL_COMPLETE
                final GameView.OnGameViewEventListener listener = view.gameViewEventListener;
                if (listener != null) {
                    ((ControllerListener) listener).activity.analytics.logEvent("tutorial_complete", new Bundle());
                }

                break;
            }
        }
    }
}
