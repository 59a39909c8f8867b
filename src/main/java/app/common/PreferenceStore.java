/*
 * Wraps the app's default SharedPreferences in static getters and setters that each guard against
 * a null Context. What a null context yields differs by method: getBoolean and
 * isPhoneKeyboardEnabled give true, getBooleanOrDefault and getInt give the default, getFloat,
 * getLong and getLongOrDefault give 0, and the string getters give null. Setters silently do
 * nothing without a context. Float values go through the framework PreferenceManager and all other
 * types through the androidx one.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStore {

    /**
     * Missing keys also read as true.
     */
    public static boolean getBoolean(Context context, String key) {
        if (context == null) {
            return true;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean def) {
        if (context == null) {
            return def;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
    }

    /**
     * A null context yields 0, not def.
     */
    public static float getFloat(Context context, String key, float def) {
        if (context == null) {
            return 0;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(key, def);
    }

    public static int getInt(Context context, String key, int def) {

        if (context == null) {
            return def;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
    }

    /**
     * A missing key and a null context both read as 0.
     */
    public static long getLong(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    /**
     * As with getFloat, a null context returns 0 and ignores def.
     */
    public static long getLongOrDefault(Context context, String key, long def) {
        if (context == null) {
            return 0;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong(key, def);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Returns null, not def, when context is null.
     */
    public static String getStringOrDefault(Context context, String key, String def) {
        if (context == null) {
            return null;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static float getTtsPitch(Context context) {
        // If the value is unset, pitch defaults to 1.3 and speed to 1; with a null context both
        // read as 0 because getFloat returns 0.
        return getFloat(context, "ttsPitch", 1.3f);
    }

    public static float getTtsSpeed(Context context) {
        return getFloat(context, "ttsSpeed", 1);
    }

    /**
     * Returns -1 while no age is stored.
     */
    public static int getUserAge(Context context) {
        return getInt(context, "userAge", -1);
    }

    /**
     * Stored under "questionMode3" and false until set.
     */
    public static boolean getQuestionMode(Context context) {
        return getBooleanOrDefault(context, "questionMode3", false);
    }

    public static boolean isPhoneKeyboardEnabled(Context context) {
        if (context == null) {
            return true;
        }
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("phone_keyboard", true);
    }

    /**
     * Splits the stored string on hyphens and maps each part to true only when it parses to 1, so
     * "0-1-0-2" gives false, true, false, false. The default yields four false entries. A part
     * that is not an integer throws NumberFormatException.
     */
    public static List<Boolean> getGoalsConfiguration(Context context) {
        List<Boolean> goals = new ArrayList<>();

        String value = getStringOrDefault(context, "goalsConfiguration", "0-0-0-0");
        String[] values = value.split("-");
        for (int i = 0; i < values.length; i++) {
            goals.add(Integer.parseInt(values[i]) == 1 ? true : false);
        }
        return goals;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setTtsPitch(Context context, float pitch) {
        putFloat(context, "ttsPitch", pitch);
    }

    public static void setTtsSpeed(Context context, float speed) {
        putFloat(context, "ttsSpeed", speed);
    }

    public static void setUserAge(Context context,int age) { putInt(context, "userAge", age); }

    /**
     * This three-argument overload honours def, unlike the two-argument getBoolean, which always
     * defaults to true.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBooleanOrDefault(context, key, def);
    }
}
