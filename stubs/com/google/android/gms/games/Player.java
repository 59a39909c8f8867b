// Stand-in for Play Games' Player (play-services-games, not served here): the signed-in player.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {

    Uri getIconImageUri();
}
