/*
 * Saves the level records to the Play Games saved game and starts the load that brings them back.
 * saveSnapshot reads the records at once, opens the snapshot asynchronously, writes the bytes and
 * commits them with the overview as the description. A conflict at open time ends the save with
 * nothing written. refresh starts a BackupLoadTask that reads the snapshot and merges it into the
 * local records.
 */
package game.view;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.levelselect.LevelScoreStore;

/**
 * Writes the progress to the Play Games saved game, with the overview as its description, and
 * reads it back after a sign-in.
 */
public final class SnapshotDisplay {
    public static final String TAG = "SnapshotDisplay";

    /** Saves the records of the store; they are read before this returns, so the store may close. */
    public static void saveSnapshot(Activity activity, final SnapshotsClient client, final int retryCount, final boolean syncToCloud, LevelScoreStore store, String overview) {
        final byte[] data = CloudBackup.exportData(store);
        final SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription(overview).build();
        // The snapshot is created when it does not exist yet. An open failure is only logged, so
        // the save is simply lost.
        client.open(CloudBackup.SNAPSHOT_NAME, true, -1).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                Task<Snapshot> opened = CloudBackup.openSnapshot(client, result, retryCount, syncToCloud);
                // On a conflict openSnapshot has already logged it; nothing is written and the
                // commit is never made.
                if (opened == null) return;
                opened.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                    @Override
                    public void onSuccess(Snapshot snapshot) {
                        snapshot.getSnapshotContents().writeBytes(data);
                        // The bytes and the description are committed together; until this call
                        // the write is not saved.
                        client.commitAndClose(snapshot, change);
                        Log.d(TAG, "Saved snapshot: " + change.getDescription());
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Failed opening snapshot", e);
            }
        });
    }

    /**
     * Whether a failure to save the game is a fault to report: an I/O error (storage, connection) is
     * an expected condition and is not reported.
     */
    public static boolean shouldReport(Throwable e) {
        // For example, an IOException from a lost connection returns false, and any other
        // exception returns true.
        return !(e instanceof java.io.IOException);
    }

    /** Loads the saved game in the background and merges it into the level records. */
    public static void refresh(Activity activity, SnapshotsClient client, boolean syncToCloud) {
        // Without a client (not signed in), no load starts and the local records stay as they are.
        if (client == null) {
            Log.d(TAG, "NULL snapshots client, not connected");
            return;
        }
        // The task gets the application context, not the activity, so it can outlive the screen
        // that started it.
        new BackupLoadTask(client, CloudBackup.SNAPSHOT_NAME, syncToCloud, activity.getApplicationContext()).execute();
    }
}
