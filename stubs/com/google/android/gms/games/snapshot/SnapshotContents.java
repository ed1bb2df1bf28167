// Stand-in for com.google.android.gms.games.snapshot.SnapshotContents (Play Games saved games): the bytes of an
// opened saved game, written to its file by SnapshotsClient.commitAndClose.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
