package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.MindMathDatabase;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ThemeConfigurationFragmentTest {

    private MainActivity recreated;

    @After
    public void closeDatabase() {
        MindMathDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    @Test
    public void theDarkThemeChosenInSettingsRecreatesTheAppDark() {
        TestApp.answerFirstLaunch();
        MainActivity activity = TestApp.start();
        assertEquals(R.style.AppTheme_Light, (int) shadowOf(activity).callGetThemeResId());
        tap(activity.findViewById(R.id.material_drawer_recycler_view), "Settings");
        tap(activity.findViewById(R.id.content_frame), "Theme");
        assertTrue(TestApp.page(activity) instanceof ThemeConfigurationFragment);

        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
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
        activity.findViewById(R.id.theme_dark_radio).performClick();
        TestApp.settle();
        assertTrue(activity.isDestroyed());
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(recreated).callGetThemeResId());
        assertTrue(TestApp.page(recreated) instanceof ThemeConfigurationFragment);
    }

    /** Taps the row of a list (the drawer, the settings) that shows this text. */
    private static void tap(View view, String text) {
        View row = row(view, text);
        row.performClick();
        TestApp.settle();
    }

    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = view instanceof RecyclerView ? (shows(child, text) ? child : null) : row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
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
}
