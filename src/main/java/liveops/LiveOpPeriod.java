/*
 * Computes the time span of a live op's period from a moment in the device's default time zone and
 * locale. current truncates the moment to midnight and moves back to the week's Monday for id 1,
 * or to the 1st of the month for any other id. It then adds one week or one month to find the end.
 * The duration is the difference between the two, so it follows the calendar.
 */
package liveops;

import java.util.Calendar;

/**
 * One period of a live op: the current week (from Monday 00:00) for id 1, the current month for
 * id 2, with the bonus coins and the stars objective of the op.
 */
public class LiveOpPeriod {
    public final long startTime;
    public final long duration;
    public final int reward;
    public final int objective;

    public LiveOpPeriod(long startTime, long duration, int reward, int objective) {
        this.startTime = startTime;
        this.duration = duration;
        this.reward = reward;
        this.objective = objective;
    }

    /** The period of the given op that holds the time now. */
    public static LiveOpPeriod current(int id, long now, int reward, int objective) {
        final Calendar start = Calendar.getInstance();
        start.setTimeInMillis(now);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final Calendar end = (Calendar) start.clone();
        if (id == 1) {
            // days back to Monday: Monday 0, Tuesday 1 ... Sunday 6
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            end.setTimeInMillis(start.getTimeInMillis());
            // Adding calendar days, not a fixed count of milliseconds, keeps the end at midnight
            // even across a daylight-saving change.
            end.add(Calendar.DAY_OF_MONTH, 7);
        } else {
            // Every id other than 1 takes the monthly branch.
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.setTimeInMillis(start.getTimeInMillis());
            end.add(Calendar.MONTH, 1);
        }
        // The duration is measured, not fixed: a monthly period lasts 28 to 31 days, and a week
        // across a clock change can be an hour longer or shorter.
        return new LiveOpPeriod(start.getTimeInMillis(), end.getTimeInMillis() - start.getTimeInMillis(), reward, objective);
    }
}
