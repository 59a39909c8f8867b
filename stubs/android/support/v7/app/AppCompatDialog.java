// Stand-in for the support library's v7 AppCompatDialog, which ratingdialog 1.0.8 extends: the androidx one.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {

    public AppCompatDialog(Context context) {
        super(context);
    }
}
