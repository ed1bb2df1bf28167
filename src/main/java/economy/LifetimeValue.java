/*
 * Keeps a running total of ad revenue in micros, in one shared instance backed by private
 * preferences. add loads the stored total on first use and writes the new sum back each time. Both
 * methods are synchronized, so concurrent paid events are summed without loss.
 */
package economy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's lifetime ad value in micros, the sum of the paid events of the ads shown. It is kept
 * in the preferences and sent with each level end as the ltv_micros parameter.
 */
public final class LifetimeValue {
    public static final LifetimeValue INSTANCE = new LifetimeValue();

    private static final String PREFS = "LifetimeValue";
    private static final String KEY = "ltv_micros";

    /** Negative until loaded. */
    public long ltvMicros = -1L;

    public synchronized void load(Context context) {
        ltvMicros = prefs(context).getLong(KEY, 0L);
    }

    public synchronized void add(Context context, long micros) {
        // Adding before any load would otherwise start from -1. Loading first makes the first
        // event of a session add to the stored total.
        if (ltvMicros < 0L) {
            load(context);
        }
        ltvMicros += micros;
        // apply writes to disk in the background; the in-memory value is already updated, so a
        // read right after this sees the new sum.
        prefs(context).edit().putLong(KEY, ltvMicros).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used so the preferences do not hold on to the activity that
        // called.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
