/*
 * Animates a change of a shown number in a multiplayer fragment. On a background thread it deletes
 * the old value one character at a time and then types the new one, and each step is published to
 * the main thread, where it is colored and set. The arguments are the old value, the new value and
 * a flag that is 1 for decimal formatting. When the animation finishes, onPostExecute asks the
 * fragment for its next task with the stored request code.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;

import java.lang.ref.WeakReference;

import app.practice.ui.MultiplayerFragment;
import app.storage.Formats;

public class TypewriterAnimTask extends AsyncTask<Double, String, Void> {

    private final WeakReference<MultiplayerFragment> fragmentRef;
    /**
     * The request code is stored here so that onProgressUpdate and onPostExecute can pass it back
     * to the fragment.
     */
    private int requestCode;
    /**
     * These delays are in milliseconds: one per character, a pause before and after the animation,
     * and a short wait when the values match.
     */
    private static long charDelay  = 100;
    private static long pauseDelay = 1000;
    private static long endDelay = 200;

    public TypewriterAnimTask(MultiplayerFragment fragment, int requestCode) {
        fragmentRef = new WeakReference<>(fragment);
        this.requestCode = requestCode;
    }

    /**
     * An interrupt ends the sleep early and prints the stack trace. The animation then carries on
     * without waiting.
     */
    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Double... params) {
        if (!isCancelled()) {
            MultiplayerFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // Only a third argument of exactly 1 uses the shared decimal format. Any other
                // value truncates both numbers to whole-number strings.
                boolean decimal = (params[2] == 1);
                String buffer = decimal ? Formats.decimalFormat.format(params[0]) : Integer.toString(params[0].intValue());
                String output = decimal ? Formats.decimalFormat.format(params[1]) : Integer.toString(params[1].intValue());
                // Equal values skip the animation entirely and only wait endDelay before
                // onPostExecute runs.
                if (params[0].equals(params[1])) {
                    sleepQuietly(endDelay);
                } else {
                    sleepQuietly(pauseDelay);
                    // Each pass removes the last character. For an old value of 12 it publishes
                    // "1" and then "" with code 0, 100 ms apart.
                    do {
                        buffer = buffer.substring(0, buffer.length() - 1);
                        publishProgress(buffer, "0");
                        sleepQuietly(charDelay);
                    } while (!buffer.isEmpty());

                    // Types the new value one prefix at a time. For 345 it publishes "3" and "34"
                    // with code 1 and "345" with code 2, so only the complete value gets the final
                    // color. That run takes 1000 + 200 + 300 + 1000 ms.
                    for (int i = 1; i <= output.length(); i++) {
                        if (i == output.length()) {
                            publishProgress(output.substring(0, i), "2");
                        } else {
                            publishProgress(output.substring(0, i), "1");
                        }
                        sleepQuietly(charDelay);
                    }
                    sleepQuietly(pauseDelay);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!isCancelled()) {
            MultiplayerFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.nextTask(requestCode);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (!isCancelled()) {
            MultiplayerFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                int colorId = R.color.nav_text;
                // Code 0 (deleting) selects dark orange and 2 (the complete value) selects green.
                // Code 1, used while typing, keeps the default nav text color.
                switch (values[1]) {
                    case "0":
                        colorId = R.color.dark_orange;
                        break;
                    case "2":
                        colorId = R.color.green;
                        break;
                }

                // An empty string, such as the one published after the last deletion, is replaced
                // by a single space, so the field is never set to empty text.
                fragment.setAnswerText(values[0].isEmpty() ? " " : values[0], colorId, requestCode);
            }
        }
    }
}
