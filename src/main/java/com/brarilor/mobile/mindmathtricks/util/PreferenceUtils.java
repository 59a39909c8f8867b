/*
 * Typed get and save wrappers over the default SharedPreferences, plus the key names the settings
 * use. Every method checks for a null Context first and then returns a fixed fallback or skips the
 * write. The two sale checks share the END_OF_SALE timestamp: whichever runs first with a Context
 * stores an end time two days ahead, and both compare later calls against it. TTS pitch and speed
 * are stored as floats with their own defaults.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

public class PreferenceUtils {

    public static final String NOTIFICATIONS_SCREEN = "notifications_key";
    public static final String TTS_SCREEN = "tts_key";
    public static final String KEYBOARD_SCREEN = "keyboard_key";
    public static final String MULTIPLAYER_REMINDER_TIME = "multiplayer_reminder_time";
    public static final String TRAINING_NOTIFICATIONS_SWITCH = "training_notifications_switch";
    public static final String DISCOUNTS_NOTIFICATIONS_SWITCH = "discounts_notifications_switch";
    public static final String REWARDED_VIDEO_COUNT = "rewarded_video";
    public static final String REWARDED_VIDEO_END = "rewarded_video_end";
    public static final String REWARDED_VIDEO_TIMES = "rewarded_id";
    public static final String SOUND_SWITCH = "sound_switch";
    public static final String VIBRO_SWITCH = "vibro_switch";
    public static final String NOTIFICATIONS_TIME = "notifications_time";
    public static final String TTS_SETTINGS = "tts_settings";
    public static final String STT_SETTINGS = "stt_settings";
    public static final String STT_LANGUAGE_COUNTRY = "sttLangCountryCode";
    public static final String TTS_LANGUAGE_COUNTRY = "ttsLangCountryCode";
    /**
     * Returned by getTTSPitch while no pitch has been saved; TTS_SPEED_DEFAULT plays the same role
     * for speed.
     */
    public static final float TTS_PITCH_DEFAULT = 1.3f;
    public static final String TTS_PITCH = "ttsPitch";
    public static final float TTS_SPEED_DEFAULT = 1.0f;
    public static final String TTS_SPEED = "ttsSpeed";
    public static final String LANGUAGE_SCREEN = "language_key";
    public static final String BUILD_NUMBER = "build_number";
    public static final String BUILD_HASH = "build_hash";
    public static final String ENDURANCE_TASK_TIME = "endurance_task_time";
    public static final String COMPLEXITY_LEVELS = "complexity_levels";
    public static final String ENDURANCE_TASK_TIME_LIMIT_ENABLED = "endurance_task_time_limit_enabled";
    public static final String PREF_KEYBOARD_MODE = "keyboard_mode";
    public static final String CALCULATOR_KEYBOARD = "calculator_keyboard";
    public static final String PHONE_KEYBOARD = "phone_keyboard";
    public static final String COMPLEXITY_OPERATIONS = "complexity_operations";
    public static final String END_OF_SALE = "end_of_sale";
    public static final String USE_DEVICE_LANG_FOR_TTS = "use_device_lang_for_tts";
    public static final String USE_APP_LANG_FOR_TTS = "use_app_lang_for_tts";
    public static final String PREF_SPEECH_TO_TEXT_ENABLED = "speech_to_text_enabled";
    public static final String PREF_TEXT_TO_SPEECH_ENABLED = "text_to_speech_enabled";
    public static final String RESET_PROGRESS = "reset_progress";
    public static final String FIRST_MIN_MT = "first_min_mt";
    public static final String FIRST_MAX_MT = "first_max_mt";
    public static final String SECOND_MIN_MT = "second_min_mt";
    public static final String SECOND_MAX_MT = "second_max_mt";

    /**
     * Yields defValue both for a null Context and for a key that was never saved.
     */
    public static int getInteger(Context ctx, String key, int defValue) {
        if (ctx == null) {
            return defValue;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getInt(key, defValue);
    }

    public static void saveInteger(Context ctx, String key, int value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the value; the other save methods do the
        // same.
        pref.edit().putInt(key, value).apply();
    }

    /**
     * Null for a null Context and for a missing key.
     */
    public static String getString(Context ctx, String key) {
        if (ctx == null) {
            return null;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getString(key, null);
    }

    /**
     * With a null Context this gives null, not defValue; defValue is used only when the key is
     * missing.
     */
    public static String getString(Context ctx, String key, String defValue) {
        if (ctx == null) {
            return null;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getString(key, defValue);
    }

    public static void saveString(Context ctx, String key, String value) {
        if (ctx == null) {
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        pref.edit().putString(key, value).apply();
    }

    /**
     * Defaults to the phone layout both when the key is unset and when there is no Context.
     */
    public static boolean isPhoneKeyboard(Context ctx) {
        if (ctx == null) {
            return true;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getBoolean(PHONE_KEYBOARD, true);
    }

    public static void saveBoolean(Context ctx, String key, boolean value) {
        if (ctx == null) {
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * True is the fallback for a null Context and for an unset key, so switches read this way,
     * such as SOUND_SWITCH, count as on until saved as off.
     */
    public static boolean getBoolean(Context ctx, String key) {
        if (ctx == null) {
            return true;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getBoolean(key, true);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        if (ctx == null) {
            return def;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getBoolean(key, def);
    }

    public static void saveLong(Context ctx, String key, long value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        pref.edit().putLong(key, value).apply();
    }

    /**
     * Zero doubles as "never saved"; isSaleActive relies on it to notice that no sale end has been
     * stored.
     */
    public static long getLong(Context ctx, String key) {
        if (ctx == null) {
            return 0;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getLong(key, 0);
    }

    /**
     * With a null Context this gives 0, not def; def is used only when the key is missing.
     */
    public static long getLong(Context ctx, String key, long def) {
        if (ctx == null) {
            return 0;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getLong(key, def);
    }

    /**
     * On the first call the end is set to now plus 172,800,000 ms (two days) and stored, so the
     * sale reads as active for 48 hours after that. With a null Context nothing is read or stored,
     * so each call starts a fresh two-day window and returns true.
     */
    public static boolean isSaleActive(Context ctx) {
        long currentTime = System.currentTimeMillis();
        long endOfSale = PreferenceUtils.getLong(ctx, END_OF_SALE);
        if (endOfSale == 0) {
            // The product 2*24*3600*1000 is 172,800,000, which fits in an int before it is added
            // to the long.
            endOfSale = currentTime + 2 * 24 * 3600 * 1000;
            PreferenceUtils.saveLong(ctx, END_OF_SALE, endOfSale);
        }
        return endOfSale > currentTime;
    }

    /**
     * Shares END_OF_SALE with isSaleActive and may start the same window, but reports the sale as
     * over 7,200,000 ms (two hours) before the stored end, i.e. true for the first 46 hours.
     */
    public static boolean isSaleActive2Hours(Context ctx) {
        long currentTime = System.currentTimeMillis();
        long endOfSale = PreferenceUtils.getLong(ctx, END_OF_SALE);
        if (endOfSale == 0) {
            endOfSale = currentTime + 2 * 24 * 3600 * 1000;
            PreferenceUtils.saveLong(ctx, END_OF_SALE, endOfSale);
        }
        return endOfSale - 2 * 3600 * 1000 > currentTime;
    }

    public static float getTTSPitch(Context ctx) {
        return getFloat(ctx, TTS_PITCH, TTS_PITCH_DEFAULT);
    }

    public static float getTTSSpeed(Context ctx) {
        return getFloat(ctx, TTS_SPEED, TTS_SPEED_DEFAULT);
    }

    /**
     * Unlike the other getters this goes through android.preference.PreferenceManager; a null
     * Context yields 0, not def.
     */
    public static float getFloat(Context ctx, String key, float def) {
        if (ctx == null) {
            return 0;
        }
        return android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getFloat(key, def);
    }

    /**
     * Writes through the same framework PreferenceManager that getFloat reads from.
     */
    public static void saveFloat(Context ctx, String key, float value) {
        if (ctx == null) {
            return;
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit().putFloat(key, value).apply();
    }

    public static void saveTTSPitch(Context activity, float value) {
        saveFloat(activity, TTS_PITCH, value);
    }

    public static void saveTTSSpeed(Context activity, float value) {

        saveFloat(activity, TTS_SPEED, value);
    }
}
