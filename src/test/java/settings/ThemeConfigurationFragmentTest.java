/*
 * Robolectric test that picking the dark theme on the settings theme page recreates MainActivity
 * in AppTheme_Dark and reopens that same page.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ThemeConfigurationFragmentTest {

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    @Test
    public void theDarkThemeChosenInSettingsRecreatesTheAppDark() {
        TestApp.answerFirstLaunch();
        MainActivity activity = TestApp.start();
        // callGetThemeResId reports the theme resource the activity was given; light is what it
        // starts with before any choice.
        assertEquals(R.style.AppTheme_Light, (int) shadowOf(activity).callGetThemeResId());
        TestApp.tapDrawerItem(activity, "Settings");
        TestApp.tap(activity.findViewById(R.id.content_frame), "Theme");
        assertTrue(TestApp.page(activity) instanceof ThemeConfigurationFragment);

        activity.findViewById(R.id.theme_dark_radio).performClick();
        // settle runs the queued work, including the recreation the click starts, so the old
        // instance already reports destroyed on the next line.
        TestApp.settle();
        assertTrue(activity.isDestroyed());
        // The new instance comes from TestApp.resumed, because the activity variable still points
        // at the destroyed one.
        MainActivity recreated = TestApp.resumed();
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(recreated).callGetThemeResId());
        // The recreated activity opens on the theme page again rather than on the home page.
        assertTrue(TestApp.page(recreated) instanceof ThemeConfigurationFragment);
    }
}
