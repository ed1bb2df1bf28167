/*
 * Tracks one star challenge for the current week or month, stored in the "LiveOps" preferences
 * under keys built from prefKey. The constructor computes the current period and takes the stored
 * stars and rewarded flag only if the stored start time matches. Callers change state.stars and
 * then call save, which pays the bonus at most once per period and writes the state. restart
 * begins a new period with nothing counted.
 */
package liveops;

import android.content.Context;
import android.content.SharedPreferences;

import app.rewards.CoinManager;

/**
 * A star challenge (id 1 weekly, id 2 monthly): the stars won in the period count toward the
 * objective; reaching it pays the bonus coins into the wallet once. The state is kept in the
 * "LiveOps" preferences under the op's key.
 */
public class LiveOp {
    public final Context context;
    public final int id;
    public final String prefKey;
    public final int reward;
    public final int objective;
    public CoinManager coinsWallet;
    public LiveOpState state;
    public LiveOpView view;

    public LiveOp(Context context, int id, String prefKey, int reward, int objective) {
        this.context = context;
        this.id = id;
        this.prefKey = prefKey;
        this.reward = reward;
        this.objective = objective;
        state = new LiveOpState();
        // The period is computed from the clock at construction, so an object kept across a week
        // or month boundary goes on using the old period until restart.
        state.period = LiveOpPeriod.current(id, System.currentTimeMillis(), reward, objective);
        final SharedPreferences prefs = prefs();
        final long storedStart = prefs.getLong(prefKey + "_start", -1L);
        // The stored start time identifies the period. If a week starting Monday 00:00 is stored
        // and it is now the next week, the start times differ, and the stars and flag are not
        // loaded.
        if (storedStart == state.period.startTime) {
            state.stars = prefs.getInt(prefKey + "_stars", 0);
            state.rewarded = prefs.getBoolean(prefKey + "_rewarded", false);
        } else {
            // A stored period that is not the current one is over.
            state.finished = storedStart != -1L;
        }
    }

    /** Starts the current period with no stars. */
    public void restart() {
        state = new LiveOpState();
        state.period = LiveOpPeriod.current(id, System.currentTimeMillis(), reward, objective);
        save();
    }

    /** Keeps the state; the first time the stars reach the objective, the bonus goes to the wallet. */
    public void save() {
        // Without a wallet the bonus is not paid and rewarded stays false, so a later save with a
        // wallet set pays it.
        if (!state.rewarded && state.stars >= state.period.objective && coinsWallet != null) {
            state.rewarded = true;
            coinsWallet.addCoins(context, state.period.reward);
        }
        // All three values are written together with apply, so a reload sees the period and its
        // counts as one state.
        prefs().edit()
                .putLong(prefKey + "_start", state.period.startTime)
                .putInt(prefKey + "_stars", state.stars)
                .putBoolean(prefKey + "_rewarded", state.rewarded)
                .apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("LiveOps", Context.MODE_PRIVATE);
    }
}
