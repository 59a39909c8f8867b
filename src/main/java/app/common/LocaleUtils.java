/*
 * Converts hyphen-separated locale tags to Locale objects and back, and sorts locales by display
 * name.
 */
package app.common;

import android.util.Log;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.neovisionaries.i18n.CountryCode;

public class LocaleUtils {
    public static Locale parseLocale(String localeString) {

        if (localeString == null || localeString.isEmpty()) {
            return null;
        }

        String language = "";
        // Three or more parts always yield language "zh", with the last part as the country, so
        // "zh-Hant-TW" gives zh and TW. "en-US" gives en and US, and "fr" gives fr with an empty
        // country.
        if (localeString.split("-").length >= 3) {
            language = "zh";
        } else if (localeString.split("-").length >= 2) {
            language = localeString.split("-")[0];
        } else if (localeString.split("-").length >= 1) {
            language = localeString.split("-")[0];
        }

        String country = "";
        if (localeString.split("-").length >= 3) {
            country = localeString.split("-")[localeString.split("-").length - 1];
        } else if (localeString.split("-").length >= 2) {
            country = localeString.split("-")[1];
        }

        // An empty or unknown country ends in an exception here, which is logged and turns the
        // result into a language-only Locale.
        try {
            country = CountryCode.getByCode(country.toUpperCase()).getAlpha2();
        } catch (Exception e) {
            Log.e("LocaleUtils", "Skipped country " + country.toUpperCase());
            return new Locale(language);
        }

        return new Locale(language, country);
    }

    public static String formatLocale(Locale locale) {
        String localeString = locale.getLanguage();
        if (locale.getCountry() != null && !locale.getCountry().isEmpty()) {
            localeString += "-" + locale.getCountry();
        }
        return localeString;
    }

    public static void sortLocalesByName(List<Locale> locales) {
        // Sorts the caller's list in place, comparing display names by the default locale's
        // collation rules rather than raw char order.
        final Collator collator = Collator.getInstance();
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale locale1, Locale locale2) {
                return collator.compare(locale1.getDisplayName(), locale2.getDisplayName());
            }
        });
    }
}
