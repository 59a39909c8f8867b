package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onConfigureUiTick2,
 * passing that chronometer.
 */
final class ConfigureUiTickListener2 implements Chronometer.OnChronometerTickListener {

    private final PracticeFragment fragment;

    ConfigureUiTickListener2(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onConfigureUiTick2(chronometer);
    }
}
