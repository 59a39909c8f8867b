package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick8 with the clicked view.
 */
final class ViewClickListener8 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener8(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick8(v);
    }
}
