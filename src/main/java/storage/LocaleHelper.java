/*
 * Static helpers that hand the locale chosen in Formats to the activity: getLocale and wrap defer
 * to Formats, and updateConfiguration writes a given locale into a configuration.
 */
package storage;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.storage.Formats;

/**
 * The activity's side of the app locale: reads it from Formats and puts it into a configuration
 * or a context.
 */
public class LocaleHelper {

    public static Locale getLocale(Context context) {
        return Formats.getLocale(context);
    }

    public static Configuration updateConfiguration(Locale locale, Configuration configuration) {
        // Changes the given configuration in place; the returned object is that same
        // configuration.
        configuration.setLocale(locale);
        return configuration;
    }

    public static Context wrap(Context context) {
        return Formats.applyLocale(context);
    }
}
