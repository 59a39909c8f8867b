/*
 * Keeps one app-wide locale in a static cache and in preferences. getLocale reads the cache,
 * otherwise the stored language and country, otherwise the device default, which it normalises
 * through setLocale. setLocale maps a language to a supported one, persists the result, makes it
 * the JVM default and, unless silent, restarts MainActivity. applyLocale pushes the cached locale
 * into a context's resources and rebuilds the number formats. getRegion and prefersTextMode derive
 * content choices from the cached language.
 */
package app.storage;

import android.content.Context;
import android.content.res.Configuration;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.PreferenceStore;

/**
 * Picks, stores and caches the app locale; the static lists decide which languages are kept,
 * mapped to Russian, or replaced by English. The number formats follow the locale in force.
 */
public class Formats {

    private static final String DEFAULT_LANGUAGE = "en";
    private static final String RUS_LOCALE = "ru";
    private static final String COUNTRY_KEY = "PREFERENCE_COUNTRY_KEY";
    private static final String LANGUAGE_KEY = "PREFERENCE_LANGUAGE_KEY";
    public static List<String> supportedLanguages = new ArrayList<>();
    /**
     * Languages that are shown in Russian; setLocale replaces them with plain "ru".
     */
    private static List<String> rusLanguageLocales = new ArrayList<>();
    /**
     * Null until the first getLocale; setLocale then updates it for the rest of the process.
     */
    private static Locale locale;
    /**
     * Up to two decimals, with the decimal separator of the default locale, e.g. "3.09" or "3,09".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.##");
    /**
     * Created at class load with the default locale at that time, and recreated by applyLocale.
     */
    public static NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

    static {
        supportedLanguages.add("en");
        supportedLanguages.add("it");
        supportedLanguages.add("fr");
        supportedLanguages.add("pt");
        supportedLanguages.add("ru");
        supportedLanguages.add("de");
        supportedLanguages.add("es");
        supportedLanguages.add("pl");
        supportedLanguages.add("lv");
        supportedLanguages.add("zh");
        supportedLanguages.add("zh-TW");
        supportedLanguages.add("ko");
        supportedLanguages.add("th");
        supportedLanguages.add("in");
        supportedLanguages.add("ar");
        supportedLanguages.add("tr");
        supportedLanguages.add("nl");
        supportedLanguages.add("uk");

        rusLanguageLocales.add("az");
        rusLanguageLocales.add("hy");
        rusLanguageLocales.add("be");
        rusLanguageLocales.add("et");
        rusLanguageLocales.add("ky");
        rusLanguageLocales.add("kk");
        rusLanguageLocales.add("mo");
        rusLanguageLocales.add("tg");
        rusLanguageLocales.add("uz");
    }

    /**
     * The first call caches the locale in a static field, so later preference changes are seen
     * only through setLocale.
     */
    public static Locale getLocale(Context context) {
        if (locale != null) {
            return locale;
        }
        // A null language means nothing has been stored yet.
        String language = PreferenceStore.getString(context, LANGUAGE_KEY);
        // A missing country becomes "", so a locale with a language only is rebuilt.
        String country = PreferenceStore.getStringOrDefault(context, COUNTRY_KEY, "");
        // With no stored language, the device default is taken and run through setLocale
        // silently, so it is normalised and persisted without a restart.
        if (language == null) {
            locale = Locale.getDefault();
            setLocale(context, locale, true);
        } else {
            // For example, a stored "fr" and "FR" rebuild fr_FR without going through the mapping
            // again.
            locale = new Locale(language, country == null ? "" : country);
        }
        return locale;
    }

    /**
     * Theory content exists only in Russian and English; a Latvian or Ukrainian locale gets "ru",
     * and every other language gets "en".
     */
    public static String getRegion(Context context) {
        // For example, de_DE gives "en".
        switch (getLocale(context).getLanguage()) {
            case "ru":
                return "ru";
            case "lv":
                return "ru";
            case "uk":
                return "ru";
            default:
                return "en";
        }
    }

    /**
     * Text mode suits the languages whose own theory text exists (English and Russian); the
     * others start with the images.
     */
    public static boolean prefersTextMode(Context context) {
        // For example, "en" gives true, while "fr" (against "en") and "lv" (against "ru") give
        // false.
        return getLocale(context).getLanguage().equals(getRegion(context));
    }

    /**
     * The cached locale must already be set, because locale.equals is called on it; getLocale
     * sets it before its silent call.
     */
    public static void setLocale(Context context, Locale newLocale, boolean silent) {
        // A silent call always goes on even when the locale is unchanged, which is how getLocale
        // gets the device default mapped and stored.
        if (locale.equals(newLocale) && !silent) {
            return;
        }
        // Languages in rusLanguageLocales become plain Russian and drop the country; any
        // unsupported language becomes English and keeps the country, for example "sv_SE" gives
        // "en_SE".
        if (rusLanguageLocales.contains(newLocale.getLanguage())) {
            locale = new Locale(RUS_LOCALE);
        } else if (!supportedLanguages.contains(newLocale.getLanguage())) {
            locale = new Locale(DEFAULT_LANGUAGE, newLocale.getCountry());
        } else {
            locale = newLocale;
        }

        // The mapped locale is stored, so the next getLocale reads it back; for example, kk_KZ is
        // stored as language "ru" and country "".
        PreferenceStore.putString(context, LANGUAGE_KEY, locale.getLanguage());
        PreferenceStore.putString(context, COUNTRY_KEY, locale.getCountry());
        // Setting the JVM default here makes later Locale.getDefault calls in the process return
        // the saved choice.
        Locale.setDefault(locale);

        // A non-silent change needs context to be a MainActivity, because it restarts the app so
        // the new locale takes effect.
        if (!silent) {
            ((MainActivity) context).refreshAndRestart();
        }
    }

    /**
     * Makes the stored locale the default one and the one of the context's resources, and renews
     * the number formats for it. Returns the same context.
     */
    public static Context applyLocale(Context context) {
        Locale current = getLocale(context);
        Locale.setDefault(current);
        // DecimalFormat and NumberFormat take their symbols from the default locale when created,
        // so they are rebuilt after the default changes.
        decimalFormat = new DecimalFormat("0.##");
        NUMBER_FORMAT = NumberFormat.getNumberInstance();
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(current);
        // Changes this context's resources in place, so later string and layout lookups use the
        // new language.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }

    /**
     * Version and locale, appended to feedback events.
     */
    public static String getAppInfo(Context context) {
        // The version is a fixed literal here and is not read from the package.
        return "4.6.8 " + getLocale(context);
    }
}
