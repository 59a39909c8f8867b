package app.practice.ui;

import android.view.View;

final class ViewClickListener18 implements View.OnClickListener {

    private final PracticeFragment fragment;

    /**
     * Fixed when the listener is built, so one instance always reports the same flag; a different
     * flag needs a new listener.
     */
    private final boolean enabled;

    ViewClickListener18(PracticeFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick18(enabled, v);
    }
}
