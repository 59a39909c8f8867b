/*
 * Keeps the app's language choice in one static Locale, loaded from stored preferences or taken
 * from the device default, and maps unsupported languages to English or Russian before saving it.
 * getCurrentLocale must fill the cache before saveLocale runs, because saveLocale compares against
 * the cached value. A save writes the language and country to preferences and calls
 * Locale.setDefault. A non-silent save then restarts the app through MainActivity.
 */
package com.brarilor.mobile.mindmathtricks.core;

import android.content.Context;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocaleManager {

    private static final String DEFAULT_LANGUAGE = "en";
    private static final String RUS_LOCALE = "ru";
    private static final String COUNTRY_KEY = "PREFERENCE_COUNTRY_KEY";
    private static final String LANGUAGE_KEY = "PREFERENCE_LANGUAGE_KEY";
    /**
     * Languages kept unchanged on save; any language outside this list and outside
     * rusLanguageLocales becomes English.
     */
    public static List<String> codeToLocale = new ArrayList<>();
    public static List<String> rusLanguageLocales = new ArrayList<>();
    public static List<String> rusLanguageLocalesForDB = new ArrayList<>();
    private static Locale locale;
    private static Set<String> languagesToUs = new HashSet<>();

    static {
        codeToLocale.add("en");
        codeToLocale.add("it");
        codeToLocale.add("fr");
        codeToLocale.add("pt");
        codeToLocale.add("ru");
        codeToLocale.add("de");
        codeToLocale.add("es");
        codeToLocale.add("pl");
        codeToLocale.add("lv");
        codeToLocale.add("zh");
        codeToLocale.add("zh-TW");
        codeToLocale.add("ko");
        codeToLocale.add("th");
        codeToLocale.add("in");
        codeToLocale.add("ar");
        codeToLocale.add("tr");
        codeToLocale.add("nl");
        codeToLocale.add("uk");

        // Languages replaced on save by plain Russian with no country.
        rusLanguageLocales.add("az");
        rusLanguageLocales.add("hy");
        rusLanguageLocales.add("be");
        rusLanguageLocales.add("et");
        rusLanguageLocales.add("ky");
        rusLanguageLocales.add("kk");
        rusLanguageLocales.add("mo");
        rusLanguageLocales.add("tg");
        rusLanguageLocales.add("uz");

        // The same codes as rusLanguageLocales plus uk and lv.
        rusLanguageLocalesForDB.add("az");
        rusLanguageLocalesForDB.add("hy");
        rusLanguageLocalesForDB.add("be");
        rusLanguageLocalesForDB.add("et");
        rusLanguageLocalesForDB.add("uk");
        rusLanguageLocalesForDB.add("lv");
        rusLanguageLocalesForDB.add("ky");
        rusLanguageLocalesForDB.add("kk");
        rusLanguageLocalesForDB.add("mo");
        rusLanguageLocalesForDB.add("tg");
        rusLanguageLocalesForDB.add("uz");

        languagesToUs.add("en");
        languagesToUs.add("fr");
        languagesToUs.add("es");
    }

    public static Locale getCurrentLocale(Context context) {
        // Once cached, the locale is returned as is, so preference changes made outside saveLocale
        // are not seen again.
        if (locale != null) {
            return locale;
        }
        String language = PreferenceUtils.getString(context, LANGUAGE_KEY);
        String country = PreferenceUtils.getString(context, COUNTRY_KEY, "");
        // A missing stored language is treated as first use: the device default is normalised and
        // saved silently, so no restart happens. Example: a default of az_AZ is saved and cached
        // as ru, and ru is what the next line returns.
        if (language == null) {
            locale = Locale.getDefault();
            saveLocale(context, locale, true);
        } else {
            // A null country becomes an empty string, because the Locale constructor does not
            // accept null.
            locale = new Locale(language, country == null ? "" : country);
        }
        return locale;
    }

    public static String getCurrentLocaleForDBTheory(Context context) {
        // Maps ru, lv and uk to the Russian theory content and every other language to English.
        // Example: uk_UA gives ru, and de_DE gives en.
        locale = getCurrentLocale(context);
        switch (locale.getLanguage()) {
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
     * Loads the cache first if needed, then checks the cached country. Example: en_US gives true,
     * and fr_FR gives false.
     */
    public static boolean isUSALocale(Context context) {
        if (locale == null) {
            getCurrentLocale(context);
        }
        if (locale.getCountry() != null) {
            return locale.getCountry().equals("US");
        }
        return locale.getLanguage() != null && locale.getLanguage().equals("en");
    }

    public static void saveLocale(Context context, Locale newLocale, boolean silent) {
        // Precondition: the cached locale must already be set, since it is dereferenced here. An
        // unchanged locale is skipped only on non-silent saves; silent saves always rewrite
        // preferences.
        if (locale.equals(newLocale) && !silent) {
            return;
        }
        // Examples: az_AZ becomes ru with no country, sv_SE becomes en_SE, and de_AT is kept as
        // given.
        if (rusLanguageLocales.contains(newLocale.getLanguage())) {
            locale = new Locale(RUS_LOCALE);
        } else if (!codeToLocale.contains(newLocale.getLanguage())) {
            locale = new Locale(DEFAULT_LANGUAGE, newLocale.getCountry());
        } else {
            locale = newLocale;
        }

        PreferenceUtils.saveString(context, LANGUAGE_KEY, locale.getLanguage());
        PreferenceUtils.saveString(context, COUNTRY_KEY, locale.getCountry());
        // Also sets the JVM default, so later Locale.getDefault calls return the chosen locale.
        Locale.setDefault(locale);

        // Non-silent saves require the context to be a MainActivity, otherwise the cast throws
        // ClassCastException.
        if (!silent) {
            ((MainActivity) context).restartApp();
        }
    }
}
