// Stand-in for Play Games' snapshot.SnapshotMetadata (play-services-games, not served here).
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {

    String getUniqueName();
}
