/*
 * Every test starts MainActivity and follows it through navigation. page() asserts the exact
 * fragment class in the content frame and that its view is shown. clickDrawerItem() fires the
 * drawer's listener for a section and then settles. Tests that change static flags restore them,
 * because the flags outlive a test.
 */
package com.brarilor.mobile.mindmathtricks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.common.AppHelper;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.practice.ui.AchievementsFragment;
import app.practice.ui.ContentsFragment;
import app.practice.ui.FirstLaunchAgeFragment;
import app.practice.ui.FirstLaunchSurveyFragment;
import app.practice.ui.TheoryFragment;
import app.practice.ui.TrainingChooserFragment;
import settings.ui.MainSettingsFragment;

/** The start decision, the drawer, back and exit, the theme and the licence check, as MainActivity runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchRunsSurveyPricingAndAgeThenHome() {
        MainActivity activity = TestApp.start();
        View survey = page(activity, FirstLaunchSurveyFragment.class).getView();
        View next = survey.findViewById(R.id.nextButton);
        // Tapping next twice without a choice leaves the button disabled. Choosing the option
        // tagged "1" is then followed by next.
        next.performClick();
        next.performClick();
        assertFalse(next.isEnabled());
        survey.findViewWithTag("1").performClick();
        next.performClick();
        // Moves the main looper's clock 5 seconds, so delayed steps of the survey run before the
        // goals are read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestApp.settle();
        // The option tagged "1" is stored as a 1 in the second of four dash-separated fields.
        assertEquals("0-1-0-0", PreferenceStore.getStringOrDefault(activity, "goalsConfiguration", ""));

        page(activity, SurveyPricingFragment.class).getView().findViewById(R.id.button_close).performClick();
        TestApp.settle();
        View age = page(activity, FirstLaunchAgeFragment.class).getView();
        ((View) age.findViewById(12).getParent()).performClick();
        TestApp.settle();
        assertEquals(12, PreferenceStore.getUserAge(activity));

        // closing pricing started the sale: the age page leads to the discounted pricing page first
        page(activity, SurveyPricingFragment.class).getView().findViewById(R.id.button_close).performClick();
        TestApp.settle();
        page(activity, TrainingChooserFragment.class);
        assertEquals("Training type", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void laterLaunchOpensHomeAndEachDrawerItemItsPage() {
        TestApp.answerFirstLaunch();
        MainActivity activity = TestApp.start();
        page(activity, TrainingChooserFragment.class);
        assertFalse(activity.isProUser());

        // LinkedHashMap keeps insertion order, so every step starts from the page the step before
        // it opened.
        Map<MenuSection, Class<?>> pages = new LinkedHashMap<>();
        pages.put(MenuSection.ACHIEVEMENTS, AchievementsFragment.class);
        pages.put(MenuSection.CHOOSE_TRAINING_TYPE, TrainingChooserFragment.class);
        pages.put(MenuSection.MULTIPLAYER, ContentsFragment.class);
        pages.put(MenuSection.LEARNING, ContentsFragment.class);
        pages.put(MenuSection.MULTIPLICATION_TABLE, TheoryFragment.class);
        pages.put(MenuSection.PRICING, SurveyPricingFragment.class);
        pages.put(MenuSection.SETTINGS, MainSettingsFragment.class);
        pages.put(MenuSection.ABOUT, AboutFragment.class);
        for (Map.Entry<MenuSection, Class<?>> entry : pages.entrySet()) {
            clickDrawerItem(activity, entry.getKey());
            page(activity, entry.getValue());
            // Each page sets the action bar to its section's title resource.
            assertEquals(activity.getString(entry.getKey().getTitleRes()), activity.getSupportActionBar().getTitle());
        }

        // Logout asks for confirmation in a dialog and does not finish the activity.
        clickDrawerItem(activity, MenuSection.LOGOUT);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesThroughTheHistoryThenTheExitDialogCloses() {
        TestApp.answerFirstLaunch();
        MainActivity activity = TestApp.start();
        clickDrawerItem(activity, MenuSection.SETTINGS);
        clickDrawerItem(activity, MenuSection.ABOUT);
        // Back returns from About to Settings, then to home.
        activity.onBackPressed();
        TestApp.settle();
        page(activity, MainSettingsFragment.class);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        TestApp.settle();
        page(activity, TrainingChooserFragment.class);
        // Two backs lead only to home, with no exit dialog yet.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A back press on home opens the exit dialog instead of leaving at once.
        activity.onBackPressed();
        TestApp.settle();
        page(activity, TrainingChooserFragment.class);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the exit dialog finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkOpensItsPageOnALaterLaunch() {
        TestApp.answerFirstLaunch();
        MainActivity activity = TestApp.start(TestApp.deepLink(MenuSection.SETTINGS.getId()));
        page(activity, MainSettingsFragment.class);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());

        // An id with no page falls back to home.
        page(TestApp.start(TestApp.deepLink(999)), TrainingChooserFragment.class);
        // the theory page, which other theory pages only reattach
        page(TestApp.start(TestApp.deepLink(MenuSection.MULTIPLICATION_TABLE.getId())), TheoryFragment.class);
    }

    @Test
    public void darkThemeSettingStartsInTheDarkTheme() {
        TestApp.answerFirstLaunch();
        // as the theme page stores a manual choice
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isSwitchThemeEnabled", false).putBoolean("isDarkTheme", true).commit();
        MainActivity activity = TestApp.start();
        assertEquals(0x7f13000c, (int) shadowOf(activity).callGetThemeResId());
        page(activity, TrainingChooserFragment.class);
    }

    @Test
    public void licensedBuildWithoutLicenceDoesNotStart() {
        TestApp.answerFirstLaunch();
        // The flag is restored in finally, so other tests in the same JVM run unlicensed even if
        // an assertion here fails.
        AppHelper.licenseCheckEnabled = true;
        try {
            MainActivity activity = TestApp.start();
            // Without a licence the activity finishes itself during start.
            assertTrue(activity.isFinishing());
            assertFalse(activity.isProUser());
        } finally {
            AppHelper.licenseCheckEnabled = false;
        }
    }

    private static Fragment page(MainActivity activity, Class<?> type) {
        Fragment page = TestApp.page(activity);
        // Compares exact classes, so a subclass of the expected page fails.
        assertEquals(type, page.getClass());
        assertTrue(page.getView().isShown());
        return page;
    }

    private static void clickDrawerItem(MainActivity activity, MenuSection section) {
        // Reads the private drawer field by reflection and calls its item listener directly with a
        // null view, so no row needs to be visible.
        Drawer drawer = ReflectionHelpers.getField(activity, "drawer");
        for (int i = 0; i < drawer.getDrawerItems().size(); i++) {
            IDrawerItem item = drawer.getDrawerItems().get(i);
            if (item.getIdentifier() == section.getId()) {
                drawer.getOnDrawerItemClickListener().onItemClick(null, i, item);
                TestApp.settle();
                return;
            }
        }
        // Fails when the section has no drawer item.
        throw new AssertionError("no drawer item " + section);
    }
}
