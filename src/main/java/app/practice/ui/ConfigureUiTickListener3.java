package app.practice.ui;

import android.widget.Chronometer;

/**
 * Forwards each tick of the chronometer it is set on to PracticeFragment.onConfigureUiTick3,
 * passing that chronometer.
 */
final class ConfigureUiTickListener3 implements Chronometer.OnChronometerTickListener {

    private final PracticeFragment fragment;

    ConfigureUiTickListener3(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        fragment.onConfigureUiTick3(chronometer);
    }
}
