// Stand-in for Play Games' SnapshotsClient (play-services-games, not served here): not signed in, see Games;
// no saved game is ever opened.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotsClient {

    SnapshotsClient() {
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        return Games.signInRequired();
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Games.signInRequired();
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return Games.signInRequired();
    }

    /** The result of open: the opened data (conflicts are never reported here, since nothing opens). */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
