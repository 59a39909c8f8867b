package settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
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
    /** The activity a recreation made. */
    private MainActivity recreated;

    @Before
    public void openSettings() {
        appLocale = Formats.getLocale(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                recreated = (MainActivity) created;
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityResumed(Activity resumed) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
            }
        });
        TestApp.answerFirstLaunch();
        activity = TestApp.start();
        tap(activity.findViewById(R.id.material_drawer_recycler_view), "Settings");
    }

    @After
    public void restore() {
        Formats.setLocale(application, appLocale, true);
        MindMathDatabase.getInstance(application).close();
    }

    @Test
    public void vibrationSwitchIsStoredAndTheSoundSwitchStaysHiddenByDefault() {
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibro_switch", false));
        tap(list(), "Vibration");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vibro_switch", false));
        // the remote config default hideSoundSwitch is true
        assertEquals(null, row(list(), "Sound"));
    }

    @Test
    public void aLanguageChoiceRestartsTheAppInItWithTheDatabaseNamesOfIt() {
        tap(list(), "Language");
        assertTrue(TestApp.page(activity) instanceof LanguageFragment);
        tap(list(), "Chinese (Traditional)");
        assertTrue(activity.isDestroyed());
        assertEquals(new Locale("zh", "TW"), recreated.getResources().getConfiguration().getLocales().get(0));

        tap(recreated.findViewById(R.id.material_drawer_recycler_view), "Learning");
        try (Cursor name = recreated.getDatabase().getReadableDatabase()
                .rawQuery("SELECT name_zh_tw FROM content WHERE id = ?", new String[]{"48"})) {
            name.moveToFirst();
            assertNotNull(row(recreated.findViewById(R.id.content_frame), name.getString(0)));
        }
    }

    @Test
    public void keyboardTypeIsStoredAndTheKeypadPreviewFollowsIt() {
        tap(list(), "Keyboard");
        assertTrue(TestApp.page(activity) instanceof KeyboardTypeFragment);
        assertEquals("1", key("num7"));
        activity.findViewById(R.id.standard_keyboard_radio).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("phone_keyboard", true));
        assertEquals("7", key("num7"));
        assertEquals("1", key("num1"));
    }

    @Test
    public void theReminderTimeIsPickedInItsDialogAndTheDailyReminderFollowsIt() {
        tap(list(), "Notifications");
        assertTrue(TestApp.page(activity) instanceof NotificationsFragment);
        assertNotNull(row(list(), "13:00"));
        tap(list(), "Reminder time");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        assertEquals(13, picker.getHour());
        picker.setHour(19);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertNotNull(row(list(), "19:30"));
        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(dailyReminder().getTriggerAtMs());
        assertEquals(19, reminder.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, reminder.get(Calendar.MINUTE));
        assertTrue(reminder.getTimeInMillis() - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);

        tap(list(), "Daily reminder");
        assertEquals(null, dailyReminder());
    }

    @Test
    public void voiceOutputOpensTheSystemSpeechSettingsWhileNoEngineIsReady() {
        tap(list(), "Voice output");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void resettingTheProgressClearsTheDatabaseAndAsksTheAgeAgain() {
        MindMathDatabase database = activity.getDatabase();
        database.updateStatistic("stars", 40, 40);
        database.getWritableDatabase().execSQL("UPDATE content SET theoryLevel = ? WHERE id = ?", new Object[]{2, 48});
        tap(list(), "Reset progress");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        assertTrue(TestApp.page(recreated) instanceof FirstLaunchAgeFragment);
        database = recreated.getDatabase();
        assertEquals(0, database.getStatistics().getStars());
        assertEquals(0, database.getMaxDayStars(true));
        assertEquals(0, database.getContentDetails(48).getTheoryLevel().getId());
    }

    // ---- the user's side

    private View list() {
        return find(activity.findViewById(R.id.content_frame), RecyclerView.class);
    }

    private String key(String tag) {
        return ((Button) activity.findViewById(R.id.content_frame).findViewWithTag(tag)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm dailyReminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY) {
                return alarm;
            }
        }
        return null;
    }

    /** Taps the row of a list (the drawer, a preference screen) that shows this text. */
    private static void tap(View list, String text) {
        View row = row(list, text);
        assertNotNull(text, row);
        row.performClick();
        TestApp.settle();
    }

    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof RecyclerView || group instanceof AdapterView) {
                    if (shows(child, text)) {
                        return child;
                    }
                } else {
                    View found = row(child, text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
