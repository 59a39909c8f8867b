/*
 * Forwards mistake-timer ticks to PracticeFragment; a Chronometer calls it on each update while
 * running.
 */
package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onMistakeTick,
 * passing that chronometer.
 */
final class MistakeTickListener implements Chronometer.OnChronometerTickListener {

    /**
     * Holding the fragment keeps it reachable as long as the chronometer holds this listener.
     */
    private final PracticeFragment fragment;

    MistakeTickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onMistakeTick(chronometer);
    }
}
