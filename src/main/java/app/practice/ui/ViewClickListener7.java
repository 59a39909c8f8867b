package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick7 with the clicked view.
 */
final class ViewClickListener7 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener7(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick7(v);
    }
}
