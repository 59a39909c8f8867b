/*
 * Ignores result codes and, when a result arrives, asks the held PracticeFragment to update its
 * STT language label.
 */
package app.practice.ui;

import app.common.ResultCallback;

class ContinueCallback implements ResultCallback<Void> {
    final PracticeFragment practiceFragment;

    ContinueCallback(PracticeFragment practiceFragment) {
        this.practiceFragment = practiceFragment;
    }

    @Override
    public void onCode(int resultCode) {

    }

    @Override
    public void onResult(Void result) {
        practiceFragment.updateSttLanguageLabel();
    }
}
