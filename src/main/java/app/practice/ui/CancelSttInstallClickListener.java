/*
 * Forwards a dialog button or item click to PracticeFragment, so the fragment can be given as a
 * dialog listener.
 */
package app.practice.ui;

import android.content.DialogInterface;

/**
 * Hands the dialog and the index of the chosen button or item to
 * PracticeFragment.onCancelSttInstallClick without interpreting them.
 */
final class CancelSttInstallClickListener implements DialogInterface.OnClickListener {

    /**
     * Holding the fragment keeps it reachable as long as the dialog holds this listener.
     */
    private final PracticeFragment fragment;

    CancelSttInstallClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onCancelSttInstallClick(dialog, which);
    }
}
