/*
 * Animates the practice answer field after an answer is given. After a pause, a wrong answer is
 * erased one trailing digit at a time and the correct answer is typed in digit by digit. The
 * worker thread only sleeps and publishes pairs of (number to show, colour flag), which
 * onProgressUpdate applies to the fragment on the UI thread. onPostExecute then asks the fragment
 * for the next task, including when the answer was already right.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.PracticeFragment;

import java.lang.ref.WeakReference;

/**
 * Animates replacing a wrong answer with the correct one
 */
public class AnswerAnimationTask extends AsyncTask<Integer, Integer, Void> {
    /**
     * Held weakly so a pending animation does not keep a closed fragment alive; each callback
     * fetches it again and stops if it is gone or detached.
     */
    private final WeakReference<PracticeFragment> fragmentWeakReference;
    private static long SMALL_DELAY = 100;
    private static long BIG_DELAY = 800;

    public AnswerAnimationTask(PracticeFragment fragment) {
        this.fragmentWeakReference = new WeakReference<>(fragment);
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Integer... params) {
        //[0 - current user answer, 1 - correct answer], progress flag: 0 - keep color, 1 - primary color, 2 - right answer color
        if (!isCancelled()) {
            PracticeFragment fragment = fragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                sleep(BIG_DELAY);
                // The boxed values are compared with equals because == would compare Integer
                // references.
                if (!params[0].equals(params[1])) {
                    //clear
                    do {
                        // Writes back into the varargs array; integer division drops the last
                        // digit, so 123 publishes 12, then 1, then 0, and 0 is shown as empty
                        // text.
                        params[0] /= 10;
                        publishProgress(params[0], 0);
                        sleep(SMALL_DELAY);
                    } while (params[0] != 0);
                    String text = Integer.toString(params[1]);
                    for (int i = text.length(); i >= 1; i--) {
                        // Leading i digits of the correct answer, because the int cast truncates;
                        // for 45 this gives 4 with flag 1 (primary colour), then 45 with flag 2
                        // (right-answer colour).
                        int num = (int) (params[1] / Math.pow(10, i - 1));
                        publishProgress(num, (i == 1) ? 2 : 1);
                        sleep(SMALL_DELAY);
                    }
                    sleep(BIG_DELAY);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        if (!isCancelled()) {
            PracticeFragment fragment = fragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.nextTaskGeneration();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (!isCancelled()) {
            PracticeFragment fragment = fragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // Zero is what erasing ends on, so it is shown as an empty field; flag 0 leaves
                // the current colour unchanged.
                fragment.setAnswer(progress[0] == 0 ? "" : Integer.toString(progress[0]));
                if (progress[1] == 1) {
                    fragment.setAnswerColor(R.color.material_drawer_primary);
                } else if (progress[1] == 2) {
                    fragment.setAnswerColor(R.color.right_answer);
                }
            }
        }
    }
}
