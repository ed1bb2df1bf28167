// Stand-in for com.google.android.gms.games.SnapshotsClient (Play Games saved games): each snapshot is a file in
// the app's files folder, so there is one device and never a conflict.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapshotsClient {
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return data == null;
        }

        public T getData() {
            return data;
        }
    }

    private final File folder;

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        folder = new File(context.getFilesDir(), "snapshots");
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(folder, fileName);
        if (!file.exists() && !createIfNotFound) {
            return Tasks.forException(new IOException("No snapshot named " + fileName));
        }
        byte[] data = new byte[(int) file.length()];
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, data)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, snapshot.getMetadata().getUniqueName()))) {
            out.write(snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        // The description is only echoed back, not saved with the file, so a later open gives a
        // null description, unlike real saved games, which keep it.
        return Tasks.forResult(new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), change.getDescription()));
    }
}
