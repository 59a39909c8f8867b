/*
 * Adapts PracticeFragment's text-to-speech language handler to the View.OnClickListener interface
 * and keeps a reference to the fragment for as long as the view holds the listener.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onTtsLanguageClick with the clicked view.
 */
final class TtsLanguageClickListener implements View.OnClickListener {

    private final PracticeFragment fragment;

    TtsLanguageClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onTtsLanguageClick(v);
    }
}
