package app.practice.ui;

import android.view.View;

final class ViewLongClickListener17 implements View.OnLongClickListener {

    private final PracticeFragment fragment;

    ViewLongClickListener17(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return fragment.onCreateViewLongClick17(v);
    }
}
