// Stand-in for Play Games' snapshot.SnapshotMetadataChange (play-services-games, not served here): the
// description and cover image a commit would write with a saved game. Nothing is committed here (see Games),
// so nothing is kept.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {

    SnapshotMetadataChange() {
    }

    public static final class Builder {

        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
