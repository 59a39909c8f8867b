/*
 * Gives one shared instance whose sign-in, cancel and release hooks do nothing, so existing
 * callers can keep calling them with no online match behind them.
 */
package multiplayer;

import android.app.Activity;

/**
 * The hook of the old online multiplayer (Play Games matches), a service that no longer exists:
 * no online match is ever made, so there is none to sign in for, cancel or release. Games with
 * other players run over app.devices.
 */
public class MultiplayerManager {

    private static final MultiplayerManager instance = new MultiplayerManager();

    public static MultiplayerManager getInstance() {
        return instance;
    }

    public void onSignInResult(Activity activity) {
    }

    public void cancel() {
    }

    public void release(Activity activity) {
    }
}
