/*
 * A plain record of one live op's progress, whose public fields other code reads and writes
 * directly with no checks.
 */
package liveops;

/**
 * A live op's progress in its period: the stars won, whether its bonus was paid, and whether the
 * period is over (the next star then starts the current period).
 */
public class LiveOpState {
    public LiveOpPeriod period;
    public int stars;
    public boolean rewarded;
    public boolean finished;
}
