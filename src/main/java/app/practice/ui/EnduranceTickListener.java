/*
 * Forwards endurance-timer ticks to PracticeFragment; a Chronometer calls it on each update while
 * running.
 */
package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onEnduranceTick,
 * passing that chronometer.
 */
final class EnduranceTickListener implements Chronometer.OnChronometerTickListener {

    /**
     * Holding the fragment keeps it reachable as long as the chronometer holds this listener.
     */
    private final PracticeFragment fragment;

    EnduranceTickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onEnduranceTick(chronometer);
    }
}
