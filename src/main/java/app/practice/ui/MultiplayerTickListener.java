/*
 * Forwards multiplayer-timer ticks to PracticeFragment; a Chronometer calls it on each update
 * while running.
 */
package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onMultiplayerTick,
 * passing that chronometer.
 */
final class MultiplayerTickListener implements Chronometer.OnChronometerTickListener {

    /**
     * Holding the fragment keeps it reachable as long as the chronometer holds this listener.
     */
    private final PracticeFragment fragment;

    MultiplayerTickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onMultiplayerTick(chronometer);
    }
}
