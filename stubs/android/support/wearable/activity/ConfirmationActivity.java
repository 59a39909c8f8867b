// Stand-in for the Wear support library's ConfirmationActivity (com.google.android.support:wearable, not
// served here): instead of the confirmation animation it shows the message, if any, as a toast and finishes.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    /**
     * Never read in this stub; the Wear library's ConfirmationActivity picks its success, failure
     * or open-on-phone animation from this extra.
     */
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
