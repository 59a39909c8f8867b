/*
 * Opens a saved game through SnapshotsHelper with a Play Games snapshots client built without a
 * signed-in account. The open fails with SIGN_IN_REQUIRED. waitForClosed on the same name then
 * succeeds, so the failed open leaves nothing for a later save or load to wait on.
 */
package backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapshotsHelperTest {

    /** Signed out, opening the saved game fails; the failed open does not hold back the next save or load. */
    @Test
    public void failedOpenDoesNotBlockTheNext() {
        SnapshotsClient client = Games.getSnapshotsClient(RuntimeEnvironment.getApplication(), null);
        // The name, true and 3 are passed as SnapshotsHelper.open takes them.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> open = SnapshotsHelper.getInstance().open(client, "savedProgress", true, 3);
        // The task completes on the main looper, so the looper must run before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(open.isSuccessful());
        assertEquals(CommonStatusCodes.SIGN_IN_REQUIRED, ((ApiException) open.getException()).getStatusCode());
        // Checked straight after the failure, with no further idling.
        assertTrue(SnapshotsHelper.getInstance().waitForClosed("savedProgress").isSuccessful());
    }
}
