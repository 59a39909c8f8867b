/*
 * Stores the account that GoogleSignIn reports as last signed in, for the given activity, each
 * time connect is called.
 */
package common;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Keeps the Google account the user last signed in with; null means signed out.
 */
public class GoogleClientHelper {

    private GoogleSignInAccount account;

    public void connect(Activity activity) {
        account = GoogleSignIn.getLastSignedInAccount(activity);
    }
}
