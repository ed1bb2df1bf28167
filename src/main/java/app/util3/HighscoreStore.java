/*
 * Opens a SQLite high-score database and reads back scores for one level. HighscoreStore only
 * holds a context, a flag and a version. Its inner HighscoreDatabase opens the database in its
 * constructor, retrying on failure, and then answers getHighscores queries through db.
 * DatabaseHelper creates the Highscores table for a new file and rebuilds it when moving from
 * schema 1 to 2. Dates come back as strings and are parsed with dateFormat.
 */
package app.util3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HighscoreStore {
    /**
     * Only stores the arguments; no database is opened until a HighscoreDatabase is built.
     */
    public HighscoreStore(Context context, boolean canWriteExternal, int version){
        this.context = context;
        this.enabled = canWriteExternal;
        this.version = version;
    }

    public boolean enabled;
    public Context context;
    public int version;

    /**
     * As a non-static inner class it needs an enclosing HighscoreStore instance to be created.
     */
    public class HighscoreDatabase {
        public HighscoreDatabase(Context context) {
            final SQLiteOpenHelper helper = new DatabaseHelper(context);
            // Five attempts in all: retry drops before each try, so the fifth failure sees retry 0
            // and rethrows, while earlier failures wait 50 ms and try again.
            int retry = 5;
            while (true) {
                retry--;
                try {
                    db = helper.getWritableDatabase();
                    break;
                } catch (SQLiteException e) {
                    if (retry <= 0) {
                        throw e;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                    }
                }
            }
        }

        public List<HighScore> getHighscores(String levelName, int count, boolean higher) {
            // With higher true the best scores come first; with false the lowest come first.
            final String orderBy = higher ? "score DESC" : "score";
            // The limit is written as a plain US integer, so a count of 1500 gives "1500" and not
            // "1,500", which LIMIT would read as an offset of 1 and a count of 500.
            NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
            format.setGroupingUsed(false);
            Cursor cursor = db.query(
                    "Highscores",
                    new String[]{"level", "date", "who", "score"},
                    "(level = ?)",
                    new String[]{levelName},
                    null, null,
                    orderBy, format.format(count));
            // Column indexes are looked up once, before the row loop.
            final int level = cursor.getColumnIndex("level");
            final int date = cursor.getColumnIndex("date");
            final int who = cursor.getColumnIndex("who");
            final int score = cursor.getColumnIndex("score");
            List<HighScore> highScores = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    // A date that fails to parse leaves scoreDate null, and the row is still
                    // added.
                    Date scoreDate = null;
                    try {
                        scoreDate = dateFormat.parse(cursor.getString(date));
                    }
                    catch (ParseException ignored) {
                    }
                    catch (NoSuchFieldError f) {
                    }
                    highScores.add(new HighScore(
                            cursor.getString(level),
                            scoreDate,
                            cursor.getString(who),
                            cursor.getFloat(score)
                            ));
                }
            }
            finally {
                // The cursor is closed even if reading a row throws, and any error from close is
                // ignored.
                try {
                    cursor.close();
                } catch (Exception ignored) {}
            }
            
            return highScores;
        }

        /**
         * Field initializers run before the constructor body, so the formatter is ready before any
         * query; its pattern must match the stored date text for parsing to succeed.
         */
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public class DatabaseHelper extends SQLiteOpenHelper {
            public DatabaseHelper(Context context) {
                // Schema version 2: a new file goes through onCreate, and a file at version 1 goes
                // through onUpgrade.
                super(context, "highscores.db", null, 2);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(
                        "CREATE TABLE Highscores"
                                + " ("
                                + "level TEXT, "
                                + "date DATETIME, "
                                + "who TEXT, "
                                + "score REAL"
                                + ")"
                );
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                // Only the step from 1 to 2 is handled. Any other pair throws a RuntimeException,
                // which is not an SQLiteException, so the open loop rethrows it at once without
                // retrying.
                if (oldVersion == 1 && newVersion == 2)
                {
                    try {
                        // All four steps share one transaction; if any step throws, endTransaction
                        // runs without setTransactionSuccessful and the changes are rolled back.
                        db.beginTransaction();
                        db.execSQL("ALTER TABLE Highscores RENAME TO HighscoresTmp");
                        db.execSQL("CREATE TABLE Highscores"
                                + " ("
                                + "level TEXT, "
                                + "date DATETIME, "
                                + "who TEXT, "
                                + "score REAL"
                                + ")"
                        );
                        // The copy is positional, so HighscoresTmp must hold exactly four columns
                        // in the order level, date, who, score.
                        db.execSQL("INSERT INTO Highscores SELECT * FROM HighscoresTmp");
                        db.execSQL("DROP TABLE HighscoresTmp");

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                else {
                    throw new RuntimeException(String.format("Unsupported upgrade %d to %d", oldVersion, newVersion));
                }
            }
        }

        /**
         * Assigned by the constructor and used by each query.
         */
        public SQLiteDatabase db;
    }
}
