/*
 * Adapts PracticeFragment's speed timer handling to Chronometer's tick listener, so the fragment
 * is called once per tick with the running chronometer.
 */
package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onSpeedTick,
 * passing that chronometer.
 */
final class SpeedTickListener implements Chronometer.OnChronometerTickListener {

    private final PracticeFragment fragment;

    SpeedTickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onSpeedTick(chronometer);
    }
}
