package app.practice.ui;

import android.content.DialogInterface;

/**
 * Hands the dialog and the index of the chosen button or item to
 * PracticeFragment.onSttDialogClick19 without interpreting them.
 */
final class DialogClickListener19 implements DialogInterface.OnClickListener {

    private final PracticeFragment fragment;

    DialogClickListener19(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onSttDialogClick19(dialog, which);
    }
}
