package game.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import c.d.b.d.h.u2c9;
import c.d.b.d.j.h.u2c7;
import c.d.b.d.m.u2c6;

import app.levelselect.LevelScoreStore;

/**
 * Reads a snapshot by name off the main thread, then imports its bytes into LevelScoreStore in
 * onPostExecute.
 */
public final class BackupLoadTask extends AsyncTask<Void, Void, byte[]> {
    public final u2c9 snapshots;
    public final String saveName;
    public final boolean syncToCloud;
    public final Context appContext;

    public BackupLoadTask(u2c9 snapshotsClient, String snapshotName, boolean merge, Context context) {
        snapshots = snapshotsClient;
        saveName = snapshotName;
        syncToCloud = merge;
        appContext = context;
    }

    @Override
    public byte[] doInBackground(Void... params) {
        //Open the saved game using its name.
        u2c6 contents = ((u2c7) snapshots).ʾ(new c.d.b.d.j.h.u2c9(saveName, true, -1));
        // Each failed step logs and returns null, which onPostExecute reports as a failed load.
        try {
            c.d.b.d.c.u2ba.ʺ(contents);
        } catch (Throwable th) {
            Log.e(CloudBackup.TAG, "Exception during open task", th);
            return null;
        }
        // The merge flag is passed both here and to importData.
        u2c6 metadata = CloudBackup.openSnapshot(snapshots, (u2c9.u2ba) contents.ˆ(), 0, syncToCloud);
        if (metadata == null) {
            return null;
        }
        try {
            c.d.b.d.c.u2ba.ʺ(metadata);
        } catch (Throwable th) {
            Log.e(CloudBackup.TAG, "Exception during snapshot completion task", th);
            return null;
        }
        c.d.b.d.h.c.u2ba snapshot = (c.d.b.d.h.c.u2ba) metadata.ˆ();
        if (snapshot == null) {
            Log.e(CloudBackup.TAG, "Null snapshot");
            return null;
        }
        try {
            return ((c.d.b.d.h.c.u2bc) snapshot.X()).k0();
        } catch (Throwable th) {
            Log.e(CloudBackup.TAG, "Error while readFully() snapshot", th);
        }
        return null;
    }

    @Override
    public void onPostExecute(byte[] loadedBackup) {
        // An empty array counts as a failure, like null.
        if (loadedBackup != null && loadedBackup.length > 0) {
            Log.d(CloudBackup.TAG, "loadGame: sync loaded data to the database");
            LevelScoreStore store = new LevelScoreStore(appContext);
            // The store is closed in finally, even when importData throws.
            try {
                CloudBackup.importData(store, loadedBackup, syncToCloud);
            } finally {
                store.close();
            }
        } else {
            Log.e(CloudBackup.TAG, "Failed loading from backup");
        }
    }
}
