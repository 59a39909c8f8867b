/*
 * Robolectric tests of the settings pages, each driven by tapping rows found by their visible
 * text. openSettings answers the first-launch questions, starts MainActivity and opens Settings
 * from the drawer, so every test begins on the settings list of the activity field. restore puts
 * back the locale read before the test and closes the database. Each test checks an effect a user
 * relies on: a stored preference, a recreated activity in the new language, a keypad layout, the
 * daily alarm, a started system screen or a wiped database. Tests that recreate the activity go on
 * with the instance from TestApp.resumed, because the field still points at the destroyed one.
 */
package settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.practice.ui.FirstLaunchAgeFragment;
import app.storage.Formats;
import app.storage.MindMathDatabase;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The settings pages, opened from the drawer's Settings as a user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SettingsJobsTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private Locale appLocale;
    private MainActivity activity;

    @Before
    public void openSettings() {
        // Read before any test can switch the language, so restore has the original to put back.
        appLocale = Formats.getLocale(application);
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
        TestApp.tapDrawerItem(activity, "Settings");
    }

    @After
    public void restore() {
        // Puts the locale back first, then closes the database, as the other test classes also do
        // after each test.
        Formats.setLocale(application, appLocale, true);
        TestApp.closeDatabase();
    }

    @Test
    public void vibrationSwitchIsStoredAndTheSoundSwitchStaysHiddenByDefault() {
        // Vibration starts off; one tap on its row turns it on and stores true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibro_switch", false));
        TestApp.tap(list(), "Vibration");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibro_switch", false));
        // the remote config default hideSoundSwitch is true
        assertEquals(null, TestApp.row(list(), "Sound"));
    }

    @Test
    public void aLanguageChoiceRestartsTheAppInItWithTheDatabaseNamesOfIt() {
        TestApp.tap(list(), "Language");
        assertTrue(TestApp.page(activity) instanceof LanguageFragment);
        TestApp.tap(list(), "Chinese (Traditional)");
        // The language choice recreates the activity, so the old instance reports destroyed and
        // the rest of the test uses the new one.
        assertTrue(activity.isDestroyed());
        MainActivity recreated = TestApp.resumed();
        // zh-TW must be the first locale of the new configuration, the one resources resolve
        // against.
        assertEquals(new Locale("zh", "TW"), recreated.getResources().getConfiguration().getLocales().get(0));

        TestApp.tapDrawerItem(recreated, "Learning");
        // The expected text is read from the name_zh_tw column for content 48, so the Learning
        // list must show the Traditional Chinese name stored in the database; try-with-resources
        // closes the cursor, and a missing row makes getString throw.
        try (Cursor name = recreated.getDatabase().getReadableDatabase()
                .rawQuery("SELECT name_zh_tw FROM content WHERE id = ?", new String[]{"48"})) {
            name.moveToFirst();
            assertNotNull(TestApp.row(recreated.findViewById(R.id.content_frame), name.getString(0)));
        }
    }

    @Test
    public void keyboardTypeIsStoredAndTheKeypadPreviewFollowsIt() {
        TestApp.tap(list(), "Keyboard");
        assertTrue(TestApp.page(activity) instanceof KeyboardTypeFragment);
        // The phone keypad is the default, with 1 on the key tagged num7 where the standard layout
        // puts 7; after the switch, num7 shows 7 and num1 shows 1.
        assertEquals("1", key("num7"));
        activity.findViewById(R.id.standard_keyboard_radio).performClick();
        // The default of true passed to getBoolean makes this fail if the choice was never stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("phone_keyboard", true));
        assertEquals("7", key("num7"));
        assertEquals("1", key("num1"));
    }

    @Test
    public void theReminderTimeIsPickedInItsDialogAndTheDailyReminderFollowsIt() {
        TestApp.tap(list(), "Notifications");
        assertTrue(TestApp.page(activity) instanceof NotificationsFragment);
        // 13:00 shows before any time is chosen, the same default hour getNextTimeInMillis uses.
        assertNotNull(TestApp.row(list(), "13:00"));
        TestApp.tap(list(), "Reminder time");
        // getLatestDialog returns the dialog the row just opened; the picker is searched for
        // inside its decor view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = TestApp.find(dialog.getWindow().getDecorView(), TimePicker.class);
        // The picker opens on the stored time, 13 by default.
        assertEquals(13, picker.getHour());
        picker.setHour(19);
        picker.setMinute(30);
        // OK commits the picked 19:30; settle lets the list row and the alarm update before they
        // are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertNotNull(TestApp.row(list(), "19:30"));
        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(dailyReminder().getTriggerAtMs());
        assertEquals(19, reminder.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, reminder.get(Calendar.MINUTE));
        // At most a day ahead: 19:30 today if that is still to come, otherwise tomorrow.
        assertTrue(reminder.getTimeInMillis() - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);

        // Tapping the switch row turns the daily reminder off, which removes the repeating alarm.
        TestApp.tap(list(), "Daily reminder");
        assertEquals(null, dailyReminder());
    }

    @Test
    public void voiceOutputOpensTheSystemSpeechSettingsWhileNoEngineIsReady() {
        TestApp.tap(list(), "Voice output");
        // Robolectric starts no real activity; getNextStartedActivity returns the intent the app
        // asked to start, here the system text-to-speech settings.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void resettingTheProgressClearsTheDatabaseAndAsksTheAgeAgain() {
        MindMathDatabase database = activity.getDatabase();
        // Seeds state for the reset to wipe: 40 stars, and theory level 2 on content 48.
        database.updateStatistic("stars", 40, 40);
        database.getWritableDatabase().execSQL("UPDATE content SET theoryLevel = ? WHERE id = ?", new Object[]{2, 48});
        TestApp.tap(list(), "Reset progress");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the reset and the restart it causes finish before the checks.
        TestApp.settle();

        // After the reset the activity restarts on the first-launch age page, the page
        // openSettings had answered past.
        MainActivity recreated = TestApp.resumed();
        assertTrue(TestApp.page(recreated) instanceof FirstLaunchAgeFragment);
        // The recreated activity's database is read, not the handle taken before the reset.
        database = recreated.getDatabase();
        assertEquals(0, database.getStatistics().getStars());
        assertEquals(0, database.getMaxDayStars(true));
        assertEquals(0, database.getContentDetails(48).getTheoryLevel().getId());
    }

    // ---- the user's side

    private View list() {
        // The first RecyclerView inside the content frame; it is looked up on each call because
        // the page shown changes during a test.
        return TestApp.find(activity.findViewById(R.id.content_frame), RecyclerView.class);
    }

    private String key(String tag) {
        // The keypad button carrying the tag; a missing tag or a view that is not a Button throws
        // instead of failing an assert.
        return ((Button) activity.findViewById(R.id.content_frame).findViewWithTag(tag)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm dailyReminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The daily reminder is told apart by its one-day repeat interval: the first such
            // alarm, or null once it is cancelled.
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                return alarm;
            }
        }
        return null;
    }
}
