/*
 * Converts between hyphenated language-country codes and Locale objects, and sorts locales by
 * display name using the default Collator.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.util.Log;

import com.neovisionaries.i18n.CountryCode;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {

    public static Locale getLocaleFromLangCountryCode(String langCountryCode) {
        if (langCountryCode != null && !langCountryCode.isEmpty()) {
            String language = "";
            String country = "";
            // Three or more parts give language zh with the last part as country, so "zh-Hant-TW"
            // yields zh and TW; two parts give language and country, and one part gives only a
            // language.
            if (langCountryCode.split("-").length >= 3) {
                language = "zh";
                country = langCountryCode.split("-")[langCountryCode.split("-").length - 1];
            } else if (langCountryCode.split("-").length >= 2) {
                language = langCountryCode.split("-")[0];
                country = langCountryCode.split("-")[1];
            } else if (langCountryCode.split("-").length >= 1) {
                language = langCountryCode.split("-")[0];
            }
            String locale = "";
            try {
                // If looking up the country code throws, the country is dropped and a
                // language-only Locale is returned.
                locale = CountryCode.getByCode(country.toUpperCase()).getAlpha2();
            } catch (Exception e) {
                Log.e("LocaleUtils", "Skipped country " + langCountryCode);
                return new Locale(language);
            }

            return new Locale(language, locale);
        }
        // Null or empty input yields null.
        return null;
    }


    public static void sortLocale(List<Locale> locales) {
        final Collator collator = Collator.getInstance();
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(final Locale b1, final Locale b2) {
                // The Collator orders names by the default locale's rules rather than by raw
                // character codes.
                return collator.compare(b1.getDisplayName(), b2.getDisplayName());
            }
        });
    }

    public static String getLocaleString(Locale locale) {
        String language = locale.getLanguage();
        if (locale.getCountry() != null && !locale.getCountry().isEmpty()) {
            // Builds the same hyphenated form that the parser above reads, such as "en-US", or
            // only the language when the country is empty.
            return language + "-" + locale.getCountry();
        }
        return language;
    }

}
