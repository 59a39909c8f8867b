/*
 * Adapts PracticeFragment's speech-to-text language handler to the View.OnClickListener interface
 * and keeps a reference to the fragment for as long as the view holds the listener.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onSttLanguageClick with the clicked view.
 */
final class SttLanguageClickListener implements View.OnClickListener {

    private final PracticeFragment fragment;

    SttLanguageClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSttLanguageClick(v);
    }
}
