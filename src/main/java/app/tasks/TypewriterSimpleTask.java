/*
 * Animates the input field of a practice fragment from an old number to a new one. On a background
 * thread it erases the old text character by character and then types the new value, publishing
 * each step to the main thread for coloring. The arguments are the old value, the new value and a
 * flag that is 1 for decimal formatting. When the animation finishes, onPostExecute resumes
 * hands-free mode in the fragment.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;

import java.lang.ref.WeakReference;

import app.practice.ui.PracticeFragment;
import app.storage.Formats;

public class TypewriterSimpleTask  extends AsyncTask<Double, String, Void> {

    private final WeakReference<PracticeFragment> fragmentRef;
    /**
     * These delays are in milliseconds: one per character, a pause around the animation, and a
     * short wait when nothing changes.
     */
    private static long charDelay  = 100;
    private static long pauseDelay = 1000;
    private static long endDelay = 200;

    public TypewriterSimpleTask(PracticeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * An interrupt cuts the current wait short and prints the stack trace, and the animation
     * continues.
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
            PracticeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // A flag of exactly 1 formats both values with the shared decimal format.
                // Otherwise both are cut to whole-number strings, so 7.9 shows as 7.
                boolean decimal = (params[2] == 1);
                String buffer = decimal ? Formats.decimalFormat.format(params[0]) : Integer.toString(params[0].intValue());
                String output = decimal ? Formats.decimalFormat.format(params[1]) : Integer.toString(params[1].intValue());
                // Matching values skip the erase and type steps and only wait endDelay before
                // hands-free mode resumes.
                if (params[0].equals(params[1])) {
                    sleepQuietly(endDelay);
                } else {
                    sleepQuietly(pauseDelay);
                    // Erases one trailing character per pass. For an old value of 40, "4" and then
                    // "" are published with code 0.
                    do {
                        buffer = buffer.substring(0, buffer.length() - 1);
                        publishProgress(buffer, "0");
                        sleepQuietly(charDelay);
                    } while (!buffer.isEmpty());

                    // Publishes growing prefixes of the new value. For 58 it publishes "5" with
                    // code 1 and then "58" with code 2, which marks the complete answer.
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
            PracticeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                // This runs only after the full animation, or the endDelay wait, has finished, and
                // only while the fragment is still added.
                fragment.resumeHandsFree();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (!isCancelled()) {
            PracticeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                int colorId = R.color.nav_text;
                // Code 0 (erasing) uses dark orange and 2 (the finished value) uses green. Code 1,
                // used while typing, keeps the default nav text color.
                switch (values[1]) {
                    case "0":
                        colorId = R.color.dark_orange;
                        break;
                    case "2":
                        colorId = R.color.green;
                        break;
                }

                // An empty step becomes a single space, so the input never shows empty text.
                fragment.setInputAndColor(values[0].isEmpty() ? " " : values[0], colorId);
            }
        }
    }
}
