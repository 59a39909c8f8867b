/*
 * Resolves an install identifier once and caches it in static fields. In trial mode it is loaded
 * from ResourceHelper on first use. Otherwise the first call starts an asynchronous Firebase
 * Installations lookup, and the callback stores the result and hands it to Crashlytics.
 * isAdAllowed grants access when a promo or hands-free flag is set, and otherwise defers to
 * AppHelper's build hash check.
 */
package app.common;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import app.training.StatEvent;

public class AppIdentity {
    public static String installationId;
    public static boolean installationIdPending;

    public static String getInstallationId(Context context) {
        if (AppHelper.isTrialMode) {
            if (installationId == null) {
                installationId = ResourceHelper.loadInstallationId(context);
            }
            return installationId;
        }
        // installationIdPending keeps repeated calls from starting a second lookup while one is in
        // flight.
        if (installationId == null && !installationIdPending) {
            installationIdPending = true;
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        installationId = task.getResult();
                        FirebaseCrashlytics.getInstance().setUserId(installationId);
                    }
                    // Cleared even when the task fails, so the next call retries the lookup.
                    installationIdPending = false;
                }
            });
        }
        // Callers get the placeholder "defaultId" until the callback stores a result, so the
        // returned value can change between calls.
        return installationId == null ? "defaultId" : installationId;
    }

    /**
     * The pro state AppHelper.setProStatus stored for this install id.
     */
    public static boolean isAdAllowed(Context context, String buildHash) {
        if (AppHelper.isPromoActive() || AppHelper.handsFreeEnabled) {
            return true;
        }

        return AppHelper.matchesBuildHash(context, buildHash);
    }

    public static void prepareConsent(Context context, final StatEvent statEvent) {
    }
}
