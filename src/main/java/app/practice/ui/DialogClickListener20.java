package app.practice.ui;

import android.content.DialogInterface;

/**
 * Hands the dialog and the index of the chosen button or item to
 * PracticeFragment.onSttDialogClick20 without interpreting them.
 */
final class DialogClickListener20 implements DialogInterface.OnClickListener {

    private final PracticeFragment fragment;

    DialogClickListener20(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onSttDialogClick20(dialog, which);
    }
}
