/*
 * Plays one round of WearActivity on a round-watch configuration with the main looper's clock
 * moved by hand. idleFor advances that clock, so the one-minute round runs out without real
 * waiting. answer() reads the shown addition, computes the sum and taps a matching or non-matching
 * label. The test then checks the score, the finish screen, and that the phone button ends in a
 * failure confirmation.
 */
package com.brarilor.mobile.mindmathtricks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class WearActivityTest {

    /** Start, one right and one wrong answer, the minute runs out: the finish screen shows the new best; no watch link. */
    @Test
    public void roundEndsOnTheFinishScreen() {
        // Built without TestApp.start(), so only the main looper is driven here and no pool
        // waiting happens.
        WearActivity activity = Robolectric.buildActivity(WearActivity.class).setup().get();
        // A watch has been up a while: the round's clock reads a start time of 0 or less as "not started".
        idle(Duration.ofMinutes(1));
        // The replay button starts the round.
        activity.findViewById(R.id.replayButton).performClick();
        // ZERO runs only the tasks already due, without moving the clock.
        idle(Duration.ZERO);

        answer(activity, true);
        answer(activity, false);
        // One right answer and one wrong answer leave the total at 1, so the wrong answer takes
        // nothing off.
        assertEquals(1, activity.getTaskFragment().getTotalScore());

        // 61 seconds carries the clock past the one-minute round, so the finish screen shows.
        idle(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.newBestScore), TestApp.text(activity, R.id.yourScore));
        assertEquals(activity.getString(R.string.bestScore, 1), TestApp.text(activity, R.id.bestScore));

        activity.findViewById(R.id.openOnPhoneButton).performClick();
        Intent confirmation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertEquals(activity.getString(R.string.noConnection), confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
    }

    /** Taps the answer label holding the sum of the task shown (the first tasks add two numbers), or another one. */
    private static void answer(WearActivity activity, boolean right) {
        // The split pattern escapes the plus sign. For example, "7 + 5" gives ["7", "5"], and the
        // sum "12". Any other task form fails to parse.
        String[] task = TestApp.text(activity, R.id.taskText).trim().split(" \\+ ");
        String sum = String.valueOf(Integer.parseInt(task[0]) + Integer.parseInt(task[1]));
        // The four labels carry the tags "0" to "3". If no label fits the wanted case, nothing is
        // tapped and the method returns quietly.
        for (int i = 0; i < 4; i++) {
            TextView label = activity.getWindow().getDecorView().findViewWithTag(Integer.toString(i));
            if (sum.equals(label.getText().toString()) == right) {
                label.performClick();
                idle(Duration.ZERO);
                return;
            }
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
