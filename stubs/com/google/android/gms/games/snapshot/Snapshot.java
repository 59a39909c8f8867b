// Stand-in for Play Games' snapshot.Snapshot (play-services-games, not served here): an opened saved game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {

    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
