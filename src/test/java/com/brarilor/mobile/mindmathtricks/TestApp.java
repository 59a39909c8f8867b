/*
 * Helpers that Robolectric tests share to drive MainActivity the way a user would. A test first
 * seeds the default SharedPreferences, then calls start(), which builds the activity through its
 * whole setup and then calls settle(). settle() pumps the main looper until AsyncTask's thread
 * pool has drained, and idle() repeats settle() for longer chains of work. The lookups row, shows
 * and find all walk the view tree depth-first through first(). tap() settles after every click, so
 * the next assertion sees the page that the click led to.
 */
package com.brarilor.mobile.mindmathtricks;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import app.common.AppHelper;
import app.common.AppIdentity;
import app.storage.MindMathDatabase;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in tests as its launcher does, runs it until idle, and reads and taps its screens as a user does. */
public final class TestApp {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private TestApp() {
    }

    /** A later launch: the first-launch survey and the age page were answered before. */
    public static void answerFirstLaunch() {
        // commit() writes before it returns, so an activity built right after this call reads
        // these values at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboardingPageShown", true).putInt("userAge", 30).commit();
    }

    /** A later launch with the launch counter at this count before it (the counter is raised at start). */
    public static void answerFirstLaunch(int launchCount) {
        // Both keys are seeded first. For example, answerFirstLaunch(3) stores 3, and start raises
        // it, so the activity runs as the fourth launch.
        answerFirstLaunch();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("propertyLaunchCount", launchCount).commit();
    }

    /** Stores the pro state as a verified purchase does (MainActivity.activatePro): the build hash of this install. */
    public static void storeVerifiedPurchase() {
        Context app = RuntimeEnvironment.getApplication();
        // The installation id reads "defaultId" until background work fills it in. This waits up
        // to 50 settle() rounds, and each round sleeps at least 60 ms. If the id never changes,
        // the hash is saved under "defaultId".
        for (int i = 0; i < 50 && "defaultId".equals(AppIdentity.getInstallationId(app)); i++) {
            settle();
        }
        // The id is read again here, after the wait, so the hash is stored under the filled-in id.
        AppHelper.saveBuildHash(app, AppIdentity.getInstallationId(app), true);
    }

    /** The app's deep link to a page (its id). */
    public static Intent deepLink(Object page) {
        // The page is joined by string concatenation, so any Object works, including an id that
        // has no page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://com.brarilor.mobile.mindmathtricks/" + page));
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static MainActivity start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. settle() then lets the work
        // the activity started in the background finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the background tasks (AsyncTask's pool) and their results are done. */
    public static void settle() {
        // On Android, AsyncTask's shared executor is a ThreadPoolExecutor, so its task counters
        // can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // The loop stops after at most 200 rounds of about 20 ms, or sooner after three quiet
        // rounds in a row, so it always runs at least 3 rounds.
        for (int i = 0; i < 200 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // quiet three times in a row: a task just handed to the pool counts before it runs
            boolean done = pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
            // Any busy round resets the count. For example, the sequence quiet, quiet, busy, quiet
            // still needs two more quiet rounds.
            quiet = done ? quiet + 1 : 0;
            try {
                // Idling the looper runs only main-thread work, so the sleep gives the pool's
                // threads real time to run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting early, so work may still be
                // running when the caller goes on.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs settle() until the pool is found idle three times over: tasks that take seconds (the typewriter after an
     * answer, the last answer animations) outlast one settle(), and a task just handed to a worker shows neither
     * queued nor active.
     */
    public static void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Checks active workers and the queue, rather than task counts, and allows up to 100
        // settle() calls, each of at least three rounds.
        for (int i = 0, quiet = 0; i < 100 && quiet < 3; i++) {
            settle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** The page shown in the content frame. */
    public static Fragment page(MainActivity activity) {
        // Returns null when nothing is in the content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The activity on the screen: after a recreation, the new one. */
    public static MainActivity resumed() {
        // The iterator throws if no activity is resumed. With several resumed, it takes the first
        // one the registry yields.
        return (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
    }

    /** Closes the database singleton: the next one opened is the shipped asset, not a former test's files. */
    public static void closeDatabase() {
        MindMathDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** The database opened again from the shipped asset (one a former test left open belongs to its own files). */
    public static MindMathDatabase shippedDatabase() {
        // Closes first, so the getInstance call below opens a new instance rather than returning
        // the old one.
        closeDatabase();
        return MindMathDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The text of the TextView with this id. */
    public static String text(Activity activity, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the drawer's item that shows this text. */
    public static void tapDrawerItem(Activity activity, String text) {
        tap(activity.findViewById(R.id.material_drawer_recycler_view), text);
    }

    /** Taps the row of a list (the drawer, a topic list, a preference screen) that shows this text. */
    public static void tap(View root, String text) {
        View row = row(root, text);
        // The text is the failure message, so a missing row is named in the report.
        assertNotNull(text, row);
        // A row of an ExpandableListView is clicked through the list with its position, so the
        // list's own item handling runs. The id passed is 0.
        if (row.getParent() instanceof ExpandableListView) {
            ExpandableListView list = (ExpandableListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            row.performClick();
        }
        // Lets the page that the tap opens come into place before the caller looks at it.
        settle();
    }

    /** The row of a list (a RecyclerView or an AdapterView) within the view that shows this text, or null. */
    public static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Only direct children of a RecyclerView or an AdapterView count as rows. Other
                // matching views are searched into but never returned themselves. The first match
                // in child order wins, and because shows() matches a prefix, "Get Pro" would find
                // "Get Pro version".
                if ((group instanceof RecyclerView || group instanceof AdapterView) && shows(child, text)) {
                    return child;
                }
                View found = row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a visible text of the view, or of one within it, starts with this text. */
    public static boolean shows(View view, String text) {
        // Matches a prefix and looks at visible views only, so an invisible parent hides all its
        // children.
        return first(view, true,
                found -> found instanceof TextView && ((TextView) found).getText().toString().startsWith(text)) != null;
    }

    /** The first TextView, the view or one within it, that shows exactly this text, or null. */
    public static TextView find(View view, String text) {
        // contentEquals compares the characters only, so styled text still matches. Hidden views
        // are searched too.
        return (TextView) first(view, false,
                found -> found instanceof TextView && text.contentEquals(((TextView) found).getText()));
    }

    /** The first view of this type, the view or one within it, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // type.cast(null) returns null, so a miss yields null rather than throwing.
        return type.cast(first(view, false, type::isInstance));
    }

    /** The first view, the view or one within it (visible ones only, if so), that matches; visits them all if none does. */
    private static View first(View view, boolean visibleOnly, Predicate<View> match) {
        // A view that is GONE or INVISIBLE skips its whole subtree.
        if (visibleOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The view is tested before its children, so a matching group is returned ahead of its
        // descendants.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), visibleOnly, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the title and the screen's visible texts, and writes the screen drawn at this size to target/NAME.png. */
    public static void printAndDraw(Activity activity, String title, int width, int height, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        // The predicate always returns false, so first() visits every visible view. It is used
        // here only to collect non-empty texts in tree order.
        first(decor, true, view -> {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("\n  ").append(((TextView) view).getText());
            }
            return false;
        });
        System.out.println(title + ":" + texts);
        // EXACTLY specs force the given size whatever the window's own size is. Measure and then
        // layout must come before draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If the target directory is missing, the
        // stream throws an IOException.
        File file = new File("target", name + ".png");
        // try-with-resources closes the stream even if compress throws. The quality value does not
        // affect PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + file.getPath());
    }
}
