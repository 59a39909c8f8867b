/*
 * Plays short UI sounds from a shared SoundPool, gated by the sound_switch preference and the
 * ringer mode. init creates the pool with settings for the running API level, loads every resource
 * in soundResIds and records each returned sample id. A load-complete callback then sets
 * soundsLoaded, and playSound stays silent until it does. release frees the pool and resets the
 * flags so init can build a fresh one.
 */
package app.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.brarilor.mobile.mindmathtricks.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SoundManager {
    private static AudioManager audioManager;
    private static SoundPool soundPool;
    /**
     * initialized means the pool exists and all loads were issued; soundsLoaded is set later, from
     * the load-complete callback.
     */
    private static boolean initialized, soundsLoaded;
    /**
     * Its length also serves as the load-done check in init.
     */
    private static int[] soundResIds = new int[] {
            R.raw.key,
            R.raw.click
    };

    /**
     * Maps a raw resource id to the sample id that SoundPool.load returned for it.
     */
    private static Map<Integer, Integer> soundIds;

    @TargetApi(21)
    private static void createSoundPoolApi21() {
        // The game usage and sonification content type describe these as short interface effects.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
    }

    protected static void createLegacySoundPool() {
        // Older constructor allowing at most 5 simultaneous streams on the music stream, with
        // quality argument 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    private static void createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            createSoundPoolApi21();
        } else {
            createLegacySoundPool();
        }
    }

    public static void init(Context context) {
        // Repeat calls are ignored once a pool exists, so each sound is loaded only once.
        if(initialized)
            return;
        try {
            createSoundPool();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    // Loading counts as done when the completed sample id equals the resource
                    // count, 2 here; completion of any other sample leaves the flag unset.
                    if(i == soundResIds.length) {
                        soundsLoaded = true;
                    }
                }
            });
            loadSounds(context);
            // Set only after every load is issued; if anything throws, the empty catch leaves it
            // false, so a later init tries again.
            initialized = true;
        } catch (Throwable e) {

        }
    }

    private static void loadSounds(Context context) {
        int soundId;
        soundIds = new HashMap<>(soundResIds.length);
        for(int res : soundResIds) {
            soundId = soundPool.load(context, res, 1);
            soundIds.put(res, soundId);
        }
    }

    public static void playSound(Context context, int soundResId) {
        // Returns before any audio service lookup until the load callback has fired.
        if (!soundsLoaded)
            return;
        if(audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent unless the sound_switch preference is on; it defaults to off.
        if (PreferenceStore.getBooleanOrDefault(context, "sound_switch", false)) {
            int mode = audioManager.getRingerMode();
            // Only normal ringer mode plays; silent and vibrate modes match no case and make no
            // sound.
            switch (mode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    if(initialized) {
                        //Get the current streamVolume
                        float currentStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // The volume follows the music stream; for example, a current volume of 6
                        // out of a max of 15 gives 0.4 for both channels.
                        float maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // convert 0.0-1.0
                        float soundVolume = currentStreamVolume / maxStreamVolume;
                        // play sound with same right and left volume, with a priority of 1,
                        // no repeats, and a normal playback rate
                        try {
                            // A resource id missing from soundIds yields null, which throws on
                            // unboxing, and the catch drops the sound.
                            soundPool.play(soundIds.get(soundResId), soundVolume, soundVolume, 1, 0, 1f);
                        } catch (Exception ignored) {

                        }
                    } else {
                        // create media player object
                        try {
                            final MediaPlayer player = MediaPlayer.create(context, soundResId);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The player is released one second after playback completes,
                                    // on the Timer's background thread.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (player != null)
                                                player.release();
                                        }
                                    }, 1000);
                                }
                            });
                            player.start();
                        } catch (Exception ignored) {
                        }
                    }
                    break;
            }

        }

    }

    public static void release() {
        if(soundPool != null) {
            // The flags are reset so that playSound returns early and init can create a new pool.
            initialized = false;
            soundsLoaded = false;
            audioManager = null;
            soundPool.release();
        }
    }
}
