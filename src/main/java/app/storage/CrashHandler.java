/*
 * Wraps the existing uncaught-exception handling with a restart step. The handler keeps the
 * handler that was installed before it, a fallback handler and the application. On a crash it
 * first starts MainActivity as a fresh task and then passes the same thread and exception down the
 * chain.
 */
package app.storage;

import android.content.Intent;

import com.brarilor.mobile.mindmathtricks.ui.App;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

/**
 * On an uncaught exception, starts MainActivity again with the "appExceptionHandler_restarted"
 * extra, then hands the exception on to the handler that was installed before (or, without one,
 * to the main handler).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final Thread.UncaughtExceptionHandler mainHandler;
    /**
     * Used as the context that starts the activity, because no activity is available here.
     */
    private final App app;

    public CrashHandler(Thread.UncaughtExceptionHandler previousHandler,
                        Thread.UncaughtExceptionHandler mainHandler, App app) {
        this.previousHandler = previousHandler;
        this.mainHandler = mainHandler;
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("appExceptionHandler_restarted", true);
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // removes the task's existing activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
        // The earlier handler takes priority; if both are null, the exception goes no further
        // after the restart.
        Thread.UncaughtExceptionHandler next = previousHandler != null ? previousHandler : mainHandler;
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
