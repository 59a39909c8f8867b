// Stand-in for the support library's v4 ContextCompat, as ratingdialog 1.0.8 calls it: the androidx one.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
