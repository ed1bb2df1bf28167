/*
 * Stores each level's best result in an SQLite table keyed by episode and level, and reads it back
 * as single records, per-episode lists or per-episode totals. The constructor opens one writable
 * handle through the nested helper, and every query and write method uses that handle, closing its
 * cursor through closeCursor. saveScore expects the caller to pass the currently stored row, for
 * example from findScore. With no stored row it inserts; otherwise it updates the row only when
 * the new result is better. The insert and update statements are compiled on first use, reused
 * afterwards and released by close().
 */
package app.levelselect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LevelScoreStore {

    public static class ScoreDbHelper extends SQLiteOpenHelper {

        public ScoreDbHelper(Context context) {
            // Schema version 3: a fresh database goes through onCreate, while one stored at a
            // lower version goes to onUpgrade, which throws.
            super(context, "LevelRecords.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                // The composite primary key allows at most one row per (episodeId, level) pair,
                // which is why findScore can return the first match alone.
                db.execSQL("CREATE TABLE EpisodeLevelScores (episodeId INTEGER, level INTEGER, highscore INTEGER, stars INTEGER, PRIMARY KEY(episodeId ASC, level ASC))");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            throw new RuntimeException("onUpgrade not supported");
        }
    }

    /**
     * US locale with grouping turned off, so an id such as 1234 is bound as the text "1234" rather
     * than "1,234" in query arguments.
     */
    public static NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);
    static {
        INTEGER_FORMAT.setGroupingUsed(false);
    }

    /**
     * Refers to the same formatter instance, so changing either name's settings affects both.
     */
    public static final NumberFormat idFormat = INTEGER_FORMAT;

    public static final String[] COLUMNS = { "episodeId", "level", "highscore", "stars" };

    /**
     * The constructor assigns the same handle to both fields; the methods here read it through
     * database.
     */
    public SQLiteDatabase database, db;
    public SQLiteStatement insertStatement;
    public SQLiteStatement updateStatement;

    /**
     * Only levels that have a row appear in the result, ordered by ascending level; an episode
     * with no rows gives an empty list.
     */
    public ArrayList<LevelEntry> getEpisodeStars(int episodeId) {
        Cursor cursor = database.query("EpisodeLevelScores", COLUMNS, "(episodeId = ?)", new String[] {INTEGER_FORMAT.format(episodeId)}, null, null, "episodeId, level");
        int levelColumn = cursor.getColumnIndex("level");
        int starsColumn = cursor.getColumnIndex("stars");
        ArrayList<LevelEntry> entries = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                entries.add(new LevelEntry(cursor.getInt(levelColumn), cursor.getInt(starsColumn)));
            }
        } finally {
            closeCursor(cursor);
        }
        return entries;
    }

    /**
     * Gives up to five opening attempts with 50 ms pauses between them, about 200 ms of waiting,
     * before the fifth SQLiteException is rethrown; an interrupt during a pause is printed and the
     * loop continues.
     */
    public LevelScoreStore(Context context) {
        ScoreDbHelper scoreHelper;
        int attempts = 5;
        scoreHelper = new ScoreDbHelper(context);
        // Retry a few times in case the database is temporarily locked
        while (true) {
            try {
                attempts--;
                db = database = scoreHelper.getWritableDatabase();
                break;
            } catch (SQLiteException e) {
                if (attempts > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else throw e;
            }
        }
    }

    /**
     * Accepts null and prints any failure during close instead of throwing, so the finally blocks
     * that call it never replace the original exception.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cursor must supply the aliased columns produced by getEpisodeSummaries; the result is
     * keyed by episodeId, and the cursor is closed even if reading fails.
     */
    public static SparseArray<LevelCounts> readSummaries(Cursor cursor) {
        int episodeIdColumn = cursor.getColumnIndex("episodeId");
        int episodeStarsColumn = cursor.getColumnIndex("starsSum");
        int episodeScoreColumn = cursor.getColumnIndex("scoreSum");
        int completedLevelsColumn = cursor.getColumnIndex("completedLevels");
        SparseArray<LevelCounts> entries = new SparseArray<>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(episodeIdColumn);
                entries.put(id, new LevelCounts(id, cursor.getInt(episodeStarsColumn), cursor.getInt(episodeScoreColumn), cursor.getInt(completedLevelsColumn)));
            }
        } finally {
            closeCursor(cursor);
        }
        return entries;
    }

    public SparseArray<LevelCounts> getEpisodeSummaries() {
        // An episode with rows of stars 3, 0, 2 and highscores 100, 0, 50 gives starsSum 5,
        // scoreSum 150 and completedLevels 2, because a row counts as completed only when its
        // stars are above zero. Episodes with no rows are absent from the map.
        return readSummaries(database.rawQuery("SELECT episodeId, SUM(highscore) as scoreSum, SUM(stars) AS starsSum, SUM(CASE WHEN stars > 0 THEN 1 ELSE 0 END) AS completedLevels " +
            " FROM EpisodeLevelScores GROUP BY episodeId", null));
    }

    public SparseArray<LevelCounts> getEpisodeCounts() {
        return getEpisodeSummaries();
    }

    /**
     * Statements are closed before the database they were compiled on; after this call the store
     * cannot be used again.
     */
    public void close() {
        if (insertStatement != null) insertStatement.close();
        if (updateStatement != null) updateStatement.close();
        database.close();
    }

    /**
     * The cursor must contain all four table columns, as the queries built from COLUMNS do.
     */
    public static ArrayList<LevelScore> readLevelRecords(Cursor cursor) {
        int episodeIdColumn = cursor.getColumnIndex("episodeId");
        int levelColumn = cursor.getColumnIndex("level");
        int highscoreColumn = cursor.getColumnIndex("highscore");
        int starsColumn = cursor.getColumnIndex("stars");
        ArrayList<LevelScore> entries = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                entries.add(new LevelScore(cursor.getInt(episodeIdColumn), cursor.getInt(levelColumn), cursor.getInt(highscoreColumn), cursor.getInt(starsColumn)));
            }
        } finally {
            closeCursor(cursor);
        }
        return entries;
    }

    public ArrayList<LevelScore> getAllRecords() {
        return readLevelRecords(database.query("EpisodeLevelScores", COLUMNS, null, null, null, null, "episodeId, level"));
    }

    public LevelScore findScore(int episodeId, int level) {
        ArrayList<LevelScore> list = readLevelRecords(database.query("EpisodeLevelScores", COLUMNS, "((episodeId = ?)AND(level = ?))", new String[] {INTEGER_FORMAT.format(episodeId), INTEGER_FORMAT.format(level)}, null, null, "episodeId, level"));
        // Returns null when the pair has no stored row.
        return list.size() == 0? null : list.get(0);
    }

    /**
     * Returns true when a row was inserted or updated and false when the stored result was kept.
     * On update, levelScore is overwritten with the merged values that are stored.
     */
    public boolean saveScore(LevelScore levelScore, LevelScore current, boolean higherScoreIsBetter) {
        if (current == null) {
            // Compiled once and rebound on every call, so concurrent callers would share the same
            // bound statement.
            if (insertStatement == null) insertStatement = database.compileStatement("INSERT INTO EpisodeLevelScores (episodeId, level, highscore, stars) VALUES (?,?,?,?)");
            insertStatement.bindLong(1, levelScore.episodeId);
            insertStatement.bindLong(2, levelScore.levelNumber);
            insertStatement.bindLong(3, levelScore.score);
            insertStatement.bindLong(4, levelScore.stars);
            // The same five-attempt, 50 ms retry as the constructor. If current is null but a row
            // already exists, the primary key rejects the insert, and that constraint exception
            // goes through the retries before it is rethrown.
            int attempts = 5;
            while (true) {
                try {
                    attempts--;
                    insertStatement.executeInsert();
                    return true;
                } catch (SQLiteException e) {
                    if (attempts > 0) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } else throw e;
                }
            }
        } else {
            // Only overwrite the stored record if the new result is better
            if ((levelScore.stars < current.stars) || ((levelScore.stars == current.stars) && (((levelScore.score <= current.score) && higherScoreIsBetter) || ((levelScore.score >= current.score) && !higherScoreIsBetter)))) return false;
            // Once the guard has passed, stars is never below current.stars, so this keeps the new
            // value. The score can still come from the stored row: new 3 stars with 100 against
            // stored 2 stars with 500, where higher is better, stores 3 stars and 500.
            levelScore.stars = Math.max(levelScore.stars, current.stars);
            // The highscore column stores the score, which is merged toward the better end.
            levelScore.score = higherScoreIsBetter? Math.max(levelScore.score, current.score) : Math.min(levelScore.score, current.score);
            // Like the insert, this is compiled lazily and reused; the WHERE clause matches at
            // most one row because of the primary key.
            if (updateStatement == null) updateStatement = database.compileStatement("UPDATE EpisodeLevelScores SET highscore = ?, stars = ? WHERE episodeId = ? AND level = ?");
            updateStatement.bindLong(1, levelScore.score);
            updateStatement.bindLong(2, levelScore.stars);
            updateStatement.bindLong(3, levelScore.episodeId);
            updateStatement.bindLong(4, levelScore.levelNumber);
            updateStatement.execute();
            return true;
        }
    }
}
