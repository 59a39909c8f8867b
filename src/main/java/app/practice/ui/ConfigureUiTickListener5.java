package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onConfigureUiTick5,
 * passing that chronometer.
 */
final class ConfigureUiTickListener5 implements Chronometer.OnChronometerTickListener {

    private final PracticeFragment fragment;

    ConfigureUiTickListener5(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onConfigureUiTick5(chronometer);
    }
}
