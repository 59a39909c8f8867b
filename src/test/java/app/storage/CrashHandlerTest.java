/*
 * Checks the crash handler under Robolectric. A CrashHandler must be the process's default
 * handler. Handling an exception must start MainActivity in a fresh, cleared task with the restart
 * extra, and must pass the same throwable on to the chained handler. A MainActivity started with
 * that extra must show its page without waiting for the background load that a normal start waits
 * for.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brarilor.mobile.mindmathtricks.TestApp;
import com.brarilor.mobile.mindmathtricks.ui.App;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.practice.ui.TrainingChooserFragment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @After
    public void closeDatabase() {
        TestApp.closeDatabase();
    }

    /** An uncaught exception starts MainActivity again, flagged as restarted, and goes on to the handler before. */
    @Test
    public void uncaughtExceptionRestartsTheApp() {
        // The app's start-up has already made a CrashHandler the default. The instance below is a
        // separate one, so the lambda can record what gets passed on.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        final List<Throwable> handedOn = new ArrayList<>();
        // The first argument is the handler to chain to, and here it only collects the throwable
        // for the last assert. The null and the App are passed as this constructor takes them.
        CrashHandler handler = new CrashHandler((thread, throwable) -> handedOn.add(throwable), null,
                (App) RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("crash");
        handler.uncaughtException(Thread.currentThread(), crash);

        // Robolectric records activity starts made through the application, so the next started
        // intent is the restart the handler asked for.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("appExceptionHandler_restarted", false));
        // Exactly these two flags and no others. NEW_TASK is required when starting an activity
        // from a non-activity context, and CLEAR_TASK drops the activities of the crashed task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // assertSame, because the chained handler must get the very throwable, not a copy or a
        // wrapper.
        assertSame(crash, handedOn.get(0));
    }

    /** Restarted after a crash, MainActivity opens its page at once; a normal start shows the loading screen until the database is loaded. */
    @Test
    public void restartedAppSkipsTheLoadingScreen() {
        // Marks the first-launch questions as answered, so that neither start stops at them.
        TestApp.answerFirstLaunch();
        List<Runnable> backgroundWork = new ArrayList<>();
        // Background tasks are collected instead of run, so the normal start stays on its loading
        // screen until the loop below runs them.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        MainActivity started = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertNull(TestApp.page(started));
        // The view is looked up by its raw id value. It is visible while the first start waits.
        assertEquals(View.VISIBLE, started.findViewById(2131296682).getVisibility());

        // The second start happens while the first start's work is still held back, so its page
        // can only come from the restart path, not from a finished load.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("appExceptionHandler_restarted", true)).setup().get();
        assertTrue(TestApp.page(restarted) instanceof TrainingChooserFragment);
        assertEquals(View.GONE, restarted.findViewById(2131296682).getVisibility());

        // Running the held tasks and then letting TestApp settle completes the first start's load.
        // Only then does the first start show the chooser and hide the view.
        for (Runnable work : backgroundWork) {
            work.run();
        }
        TestApp.settle();
        assertTrue(TestApp.page(started) instanceof TrainingChooserFragment);
        assertEquals(View.GONE, started.findViewById(2131296682).getVisibility());
    }
}
