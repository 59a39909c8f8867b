/*
 * Creates short-lived MediaPlayers for sound effects. A player is returned only when the app's
 * sound preference is on and the ringer is in normal mode; otherwise the result is null. Each
 * player releases itself one second after playback completes, so a caller starts it and must not
 * touch it after that.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.brarilor.mobile.mindmathtricks.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioUtils {

    /**
     * Cached from the first non-null context and reused by every later call.
     */
    private static AudioManager audioManager;

    public static MediaPlayer getPlayer(Context context, int res) {
        MediaPlayer playerToRelease = null;
        if (context != null) {

            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }

            boolean soundSwitchOn = PreferenceUtils.getBooleanPreference(context, "sound_switch");
            if (soundSwitchOn) {
                if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode()) {
                    // The player comes back prepared but not started, so the caller decides when
                    // it plays.
                    playerToRelease = MediaPlayer.create(context, res);
                    final MediaPlayer temporarylyPlayer = playerToRelease;
                    playerToRelease.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // A one-shot Timer defers the release by 1000 ms instead of releasing
                            // inside the completion callback.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (temporarylyPlayer != null) {
                                        temporarylyPlayer.release();
                                    }
                                }
                            }, 1000);
                        }
                    });
                }
            }
        }
        return playerToRelease;
    }

    public static MediaPlayer getPlayerForEndAudio(Context context, boolean isItSuccess) {
        int res = isItSuccess ? R.raw.success : R.raw.fail;
        return getPlayer(context, res);
    }
}
