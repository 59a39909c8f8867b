/*
 * Plays short feedback sounds, either from a static SoundPool filled once by init or from a
 * one-off MediaPlayer. init builds the pool for the platform level, registers a listener that
 * raises isLoaded, and loads every resource in allSounds, recording the sample id each load
 * returns. play does nothing until isLoaded is set, then checks the sound switch and ringer mode
 * before playing at the music stream's current volume.
 */
package com.brarilor.mobile.mindmathtricks.util;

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

public class SoundPoolUtils {

    /**
     * Keyed by raw resource id, valued by the sample id that SoundPool.load returned; play looks
     * sounds up by the resource id it is given.
     */
    private static Map<Integer, Integer> soundIdToResId;

    /**
     * The load listener compares sample ids with this array's length, so the number and order of
     * entries here decide when isLoaded turns true.
     */
    private static int[] allSounds = {R.raw.success, R.raw.fail};

    private static AudioManager am;

    /**
     * initialized is set once loading has been requested, isLoaded only after the last sample
     * finished loading; play needs isLoaded before it does anything.
     */
    private static boolean initialized;
    private static boolean isLoaded;
    private static SoundPool soundPool;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setAudioAttributes(attributes).build();
    }

    @SuppressWarnings("deprecation")
    protected static void createOldSoundPool() {
        // Up to 5 simultaneous streams on the music stream; the last argument is the sample-rate
        // converter quality, unused by the platform.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    private static void createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    /**
     * Runs its body at most once per process; if anything throws, the error is swallowed and
     * initialized stays false, so a later call tries again.
     */
    public static void init(final Context context) {
        if (initialized) return;
        try {
            createSoundPool();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    // Sample ids are assigned in load order, so the last sound marks the end of loading
                    if (sampleId == allSounds.length) {
                        isLoaded = true;
                    }
                }
            });
            loadSounds(context);
            initialized = true;
        } catch (Throwable t) {
        }
    }

    private static void loadSounds(Context context) {
        soundIdToResId = new HashMap<>(SoundPoolUtils.allSounds.length);
        for (int id : SoundPoolUtils.allSounds) {
            int soundId = soundPool.load(context, id, 1);
            soundIdToResId.put(id, soundId);
        }
    }

    /**
     * A missing entry for id makes the sample lookup fail, and the exception is swallowed so
     * nothing plays.
     */
    public static void play(Context activity, int id) {
        if (!isLoaded) return;
        // The AudioManager is fetched from the first Context passed in and then reused for all
        // later calls.
        if (am == null)
            am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean soundEnabled = PreferenceUtils.getBoolean(activity, PreferenceUtils.SOUND_SWITCH);
        int mode = am.getRingerMode();
        if (soundEnabled) {
            if (AudioManager.RINGER_MODE_NORMAL == mode) {
                if (initialized) {
                    // Uses the music stream level as a fraction of its maximum, e.g. level 6 of 15
                    // plays at 0.4 on both channels.
                    float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    try {
                        soundPool.play(soundIdToResId.get(id), volume, volume, 1, 0, 1f);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        // Without an initialized pool, each call creates its own MediaPlayer for
                        // the resource.
                        final MediaPlayer player = MediaPlayer.create(activity, id);
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The player is released on a Timer thread one second after
                                // playback ends; each completion creates a new Timer.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (player != null) player.release();
                                    }
                                }, 1000);
                            }
                        });
                        player.start();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
