/*
 * Adapts PracticeFragment's speak-example handler to the View.OnClickListener interface and keeps
 * a reference to the fragment for as long as the view holds the listener.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onSpeakExampleClick with the clicked view.
 */
final class SpeakExampleClickListener implements View.OnClickListener {

    private final PracticeFragment fragment;

    SpeakExampleClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSpeakExampleClick(v);
    }
}
