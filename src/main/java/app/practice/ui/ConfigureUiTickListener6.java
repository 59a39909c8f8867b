package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onConfigureUiTick6,
 * passing that chronometer.
 */
final class ConfigureUiTickListener6 implements Chronometer.OnChronometerTickListener {

    private final PracticeFragment fragment;

    ConfigureUiTickListener6(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onConfigureUiTick6(chronometer);
    }
}
