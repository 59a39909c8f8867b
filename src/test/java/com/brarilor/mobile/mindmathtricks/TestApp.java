package com.brarilor.mobile.mindmathtricks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in tests as its launcher does, and runs it until it is idle. */
public final class TestApp {

    private TestApp() {
    }

    /** A later launch: the first-launch survey and the age page were answered before. */
    public static void answerFirstLaunch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboardingPageShown", true).putInt("userAge", 30).commit();
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the background tasks (AsyncTask's pool) and their results are done. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // quiet three times in a row: a task just handed to the pool counts before it runs
            boolean done = pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = done ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The page shown in the content frame. */
    public static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
