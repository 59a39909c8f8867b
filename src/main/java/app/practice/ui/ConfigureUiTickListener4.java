package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onConfigureUiTick4,
 * passing that chronometer.
 */
final class ConfigureUiTickListener4 implements Chronometer.OnChronometerTickListener {

    private final PracticeFragment fragment;

    ConfigureUiTickListener4(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onConfigureUiTick4(chronometer);
    }
}
