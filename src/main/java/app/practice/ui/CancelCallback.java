/*
 * Ignores result codes and, when a result arrives, asks the held PracticeFragment to update its
 * TTS language label.
 */
package app.practice.ui;

import app.common.ResultCallback;

class CancelCallback implements ResultCallback<Void> {
    final PracticeFragment practiceFragment;

    CancelCallback(PracticeFragment practiceFragment) {
        this.practiceFragment = practiceFragment;
    }

    @Override
    public void onCode(int resultCode) {

    }

    @Override
    public void onResult(Void result) {
        practiceFragment.updateTtsLanguageLabel();
    }
}
