// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata (Play Games saved games).
package com.google.android.gms.games.snapshot;

/**
 * Play Games declares SnapshotMetadata as an interface; here it is a plain class.
 */
public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;

    public SnapshotMetadata(String uniqueName, String description) {
        this.uniqueName = uniqueName;
        this.description = description;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }
}
