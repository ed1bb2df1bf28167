/*
 * Turns the local level records into the bytes of a Play Games saved game and merges those bytes
 * back. exportData writes one text line per record. importData parses each line and hands it to
 * LevelScoreStore.saveScore together with the stored record for the same level. openSnapshot is
 * the step between opening and writing: it turns the open result into a task, or into null on a
 * conflict.
 */
package game.view;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.levelselect.LevelScore;
import app.levelselect.LevelScoreStore;

import java.nio.charset.StandardCharsets;

/**
 * The saved game in Play Games: the level records of LevelScoreStore, one line each as
 * "episodeId level highscore stars".
 */
public final class CloudBackup {
    public static final String TAG = "CloudBackup";

    public static final String SNAPSHOT_NAME = "LevelRecords";

    /**
     * Returns the opened snapshot as a task, or null when another device saved at the same time
     * (a conflict), which is logged and left to the next sign-in.
     */
    public static Task<Snapshot> openSnapshot(SnapshotsClient client, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount, boolean syncToCloud) {
        if (result.isConflict()) {
            Log.e(TAG, "Snapshot conflict, retry " + retryCount);
            return null;
        }
        // The data is already loaded, so it is wrapped in a task that has already succeeded, and
        // callers attach listeners the same way as for any task.
        return Tasks.forResult(result.getData());
    }

    public static byte[] exportData(LevelScoreStore store) {
        StringBuilder data = new StringBuilder();
        for (LevelScore score : store.getAllRecords()) {
            // For example, episode 3, level 12, score 45000 and 2 stars gives the line "3 12 45000
            // 2".
            data.append(score.episodeId).append(' ').append(score.levelNumber).append(' ')
                    .append(score.score).append(' ').append(score.stars).append('\n');
        }
        return data.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Keeps, for each level, the better of the stored and the saved record. */
    public static void importData(LevelScoreStore store, byte[] data, boolean syncToCloud) {
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            // trim drops a stray '\r' or a leading or trailing space. Blank or malformed lines
            // fail the length check and are skipped. A line with four fields that are not all
            // numbers throws NumberFormatException and stops the import.
            String[] fields = line.trim().split(" ");
            if (fields.length != 4) continue;
            LevelScore saved = new LevelScore(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
            // The saved record and the stored one, which may be null for a level not played here,
            // both go to saveScore; false is passed as its third argument.
            store.saveScore(saved, store.findScore(saved.episodeId, saved.levelNumber), false);
        }
    }
}
