/*
 * Serialises snapshot access per name. open records a pending completion source under the name,
 * and commitAndClose and discardAndClose complete it when the client finishes. waitForClosed hands
 * out that source's task, so a caller can chain its next open after it. The map is shared through
 * the single static instance and guarded by its monitor. Callers are expected to wait on
 * waitForClosed before calling open and to close every snapshot they open; otherwise later waiters
 * never complete.
 */
package backup;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the snapshot operations on one saved game one after the other: a snapshot that is open is
 * committed or discarded before waitForClosed lets the next open go ahead.
 */
public class SnapshotsHelper {

    private static final SnapshotsHelper instance = new SnapshotsHelper();

    /**
     * Open snapshots by name, each with the task that completes when it is closed.
     */
    private final Map<String, TaskCompletionSource<Result>> openSnapshots = new HashMap<>();

    public static SnapshotsHelper getInstance() {
        return instance;
    }

    /**
     * With nothing open under the name, an already succeeded task is returned, so the caller goes
     * ahead at once.
     */
    public synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> closed = openSnapshots.get(name);
        if (closed == null) {
            return Tasks.<Result>forResult(Status.RESULT_SUCCESS);
        }
        return closed.getTask();
    }

    public synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, final String name,
                                                                           boolean createIfNotFound, int conflictPolicy) {
        // The entry is recorded before the client call starts, so a waitForClosed made in the
        // meantime already waits on it.
        openSnapshots.put(name, new TaskCompletionSource<Result>());
        // A failed open never yields a snapshot to close, so the entry is completed here instead.
        return client.open(name, createIfNotFound, conflictPolicy).addOnFailureListener(e -> setClosed(name));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        // The waiter is released only if the metadata's unique name matches the name that was
        // given to open.
        final String name = snapshot.getMetadata().getUniqueName();
        // The complete listener runs on success and on failure alike, so waiters are released
        // whatever the commit result.
        return client.commitAndClose(snapshot, change).addOnCompleteListener(task -> setClosed(name));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        final String name = snapshot.getMetadata().getUniqueName();
        return client.discardAndClose(snapshot).addOnCompleteListener(task -> setClosed(name));
    }

    private synchronized void setClosed(String name) {
        // Removing the entry makes a repeated close a no-op, so setResult is never called twice on
        // the same source.
        TaskCompletionSource<Result> closed = openSnapshots.remove(name);
        if (closed != null) {
            closed.setResult(Status.RESULT_SUCCESS);
        }
    }
}
