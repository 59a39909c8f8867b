// Stand-in for Play Games' snapshot.SnapshotContents (play-services-games, not served here).
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {

    byte[] readFully() throws IOException;

    boolean writeBytes(byte[] content);
}
