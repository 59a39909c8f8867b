/*
 * Forwards a long press on a backspace view to PracticeFragment.onBackspaceLongClick.
 */
package app.practice.ui;

import android.view.View;

final class BackspaceLongClickListener implements View.OnLongClickListener {

    private final PracticeFragment fragment;

    BackspaceLongClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        // The fragment's return value is passed back as is; true consumes the long press.
        return fragment.onBackspaceLongClick(v);
    }
}
