/*
 * Holds one score and its date; the level and name passed to the constructor are not stored.
 */
package app.util3;

import java.util.Date;

public class HighScore {
    public HighScore(String level, Date date, String who, float score) {
        this.date = date;
        this.score = score;
    }

    public Date date;
    public float score;
}
