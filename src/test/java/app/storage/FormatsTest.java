/*
 * Sets the app's locale to several device languages, then checks the locale the app keeps, the
 * region code it reports and whether it prefers text mode. It also checks which name and theory
 * columns the database reads trick 49 from. Each test changes both the app's locale and the
 * database it opens, so keepLocales saves the previous locales and restoreLocales puts them back
 * and closes the database.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.training.Content;

import com.brarilor.mobile.mindmathtricks.TestApp;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language the app picks from the device's, and the database's names and theory that follow it. */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Locale appLocale;
    private Locale defaultLocale;

    @Before
    public void keepLocales() {
        // Saved before each test so that restoreLocales can put back both the app's setting and
        // the JVM default afterwards.
        appLocale = Formats.getLocale(context);
        defaultLocale = Locale.getDefault();
    }

    @After
    public void restoreLocales() {
        Formats.setLocale(context, appLocale, true);
        Locale.setDefault(defaultLocale);
        // Closed so that the next test opens its database only after its own locale change, as
        // assertTrick relies on.
        TestApp.closeDatabase();
    }

    @Test
    public void traditionalChineseIsKeptAndReadsItsOwnNames() {
        Formats.setLocale(context, new Locale("zh", "TW"), true);
        assertEquals(new Locale("zh", "TW"), Formats.getLocale(context));
        // The Traditional Chinese locale is kept whole but reports region "en". So names come from
        // name_zh_tw while theory comes from theory_en.
        assertEquals("en", Formats.getRegion(context));
        assertFalse(Formats.prefersTextMode(context));
        assertTrick("name_zh_tw", "theory_en");
    }

    @Test
    public void aCisLanguageFallsBackToRussian() {
        Formats.setLocale(context, new Locale("kk", "KZ"), true);
        // Kazakh in Kazakhstan becomes plain "ru" with no country, and it turns text mode on.
        assertEquals(new Locale("ru"), Formats.getLocale(context));
        assertEquals("ru", Formats.getRegion(context));
        assertTrue(Formats.prefersTextMode(context));
        assertTrick("name_ru", "theory_ru");
    }

    @Test
    public void anotherLanguageFallsBackToEnglishInItsCountry() {
        Formats.setLocale(context, new Locale("sv", "SE"), true);
        // Swedish in Sweden becomes English but keeps the country SE, and the region is "en".
        assertEquals(new Locale("en", "SE"), Formats.getLocale(context));
        assertEquals("en", Formats.getRegion(context));
        assertTrick("name_en", "theory_en");
    }

    @Test
    public void latvianNamesComeWithRussianTheory() {
        Formats.setLocale(context, new Locale("lv", "LV"), true);
        // Latvian keeps its own names but reports region "ru", so theory comes from theory_ru.
        // Unlike the Russian fallback, text mode stays off.
        assertEquals("ru", Formats.getRegion(context));
        assertFalse(Formats.prefersTextMode(context));
        assertTrick("name_lv", "theory_ru");
    }

    /** The database opened after the change names trick 49 from these columns (its Chinese names differ in the two scripts). */
    private void assertTrick(String nameColumn, String theoryColumn) {
        MindMathDatabase database = TestApp.shippedDatabase();
        // getContentDetails supplies the name and theory to check. The expected values are read
        // from the same row by raw query, so the test does not depend on the texts themselves.
        Content trick = database.getContentDetails(49);
        try (Cursor row = database.getReadableDatabase().rawQuery("SELECT * FROM content WHERE id = ?", new String[]{"49"})) {
            row.moveToFirst();
            assertEquals(row.getString(row.getColumnIndexOrThrow(nameColumn)), trick.getName());
            assertEquals(row.getString(row.getColumnIndexOrThrow(theoryColumn)), trick.getTheory());
        }
    }
}
