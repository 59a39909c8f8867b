/*
 * Forwards quality-timer ticks to PracticeFragment; a Chronometer calls it on each update while
 * running.
 */
package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onQualityTick,
 * passing that chronometer.
 */
final class QualityTickListener implements Chronometer.OnChronometerTickListener {

    /**
     * Holding the fragment keeps it reachable as long as the chronometer holds this listener.
     */
    private final PracticeFragment fragment;

    QualityTickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onQualityTick(chronometer);
    }
}
