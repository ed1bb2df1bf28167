/*
 * Loads a named saved-game snapshot off the main thread and feeds its bytes into the local score
 * store. doInBackground opens the snapshot, resolves the open result through
 * CloudBackup.openSnapshot, waits for it and reads the contents, returning null at the first
 * failure after logging it. onPostExecute imports any non-empty result into a new LevelScoreStore,
 * passing syncToCloud along.
 */
package game.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.levelselect.LevelScoreStore;

public final class BackupLoadTask extends AsyncTask<Void, Void, byte[]> {
    public final SnapshotsClient snapshots;
    public final String saveName;
    public final boolean syncToCloud;
    public final Context appContext;

    public BackupLoadTask(SnapshotsClient snapshotsClient, String snapshotName, boolean merge, Context context) {
        snapshots = snapshotsClient;
        saveName = snapshotName;
        syncToCloud = merge;
        appContext = context;
    }

    @Override
    public byte[] doInBackground(Void... params) {
        //Open the saved game using its name.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = snapshots.open(saveName, true, -1);
        try {
            Tasks.await(openTask);
        } catch (Throwable th) {
            Log.e(CloudBackup.TAG, "Exception during open task", th);
            return null;
        }
        // The open result may carry either data or a conflict; the helper turns it into a snapshot
        // task, and a null task ends the load with no result.
        Task<Snapshot> snapshotTask = CloudBackup.openSnapshot(snapshots, openTask.getResult(), 0, syncToCloud);
        if (snapshotTask == null) {
            return null;
        }
        try {
            Tasks.await(snapshotTask);
        } catch (Throwable th) {
            Log.e(CloudBackup.TAG, "Exception during snapshot completion task", th);
            return null;
        }
        Snapshot snapshot = snapshotTask.getResult();
        if (snapshot == null) {
            Log.e(CloudBackup.TAG, "Null snapshot");
            return null;
        }
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (Throwable th) {
            Log.e(CloudBackup.TAG, "Error while readFully() snapshot", th);
        }
        return null;
    }

    @Override
    public void onPostExecute(byte[] loadedBackup) {
        // Null and zero-length results both count as a failed load, so an empty snapshot never
        // reaches importData.
        if (loadedBackup != null && loadedBackup.length > 0) {
            Log.d(CloudBackup.TAG, "loadGame: sync loaded data to the database");
            LevelScoreStore store = new LevelScoreStore(appContext);
            try {
                CloudBackup.importData(store, loadedBackup, syncToCloud);
            } finally {
                // Closing in finally releases the store even when importData throws.
                store.close();
            }
        } else {
            Log.e(CloudBackup.TAG, "Failed loading from backup");
        }
    }
}
