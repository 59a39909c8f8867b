/*
 * Routes clicks on number keys to PracticeFragment.onNumberKeyClick along with a flag fixed at
 * construction, so one handler serves keys built with either flag.
 */
package app.practice.ui;

import android.view.View;

final class NumberKeyClickListener implements View.OnClickListener {

    private final PracticeFragment fragment;

    /**
     * Fixed when the listener is built, so one instance always reports the same flag; a different
     * flag needs a new listener.
     */
    private final boolean enabled;

    NumberKeyClickListener(PracticeFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        // The flag is passed first and the clicked view second.
        fragment.onNumberKeyClick(enabled, v);
    }
}
