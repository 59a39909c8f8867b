package app.common;

import android.view.View;

import com.brarilor.mobile.mindmathtricks.R;
import com.getkeepsafe.taptargetview.TapTarget;

public class TapTargetFactory {
    public static TapTarget createTapTarget(View targetView) {
        // Same chain as createTapTargetWithText, but with no text for the target. Keep the two
        // chains in step so both kinds of target look alike.
        return TapTarget.n(targetView, "")
                .r(R.color.colorPrimary)
                .q(0.7f)
                .t(R.color.colorBackground)
                .A(20)
                .y(R.color.colorBackground)
                .f(20)
                .d(R.color.colorBackground)
                .w(R.color.colorBackground)
                .h(R.color.secondary_text)
                .k(true)
                .b(true)
                .x(false)
                .C(true)
                .v(45);
    }

    /**
     * Built exactly like createTapTarget, except that the given text goes into TapTarget.n.
     */
    public static TapTarget createTapTargetWithText(View targetView, String text) {
        return TapTarget.n(targetView, text)
                .r(R.color.colorPrimary)
                .q(0.7f)
                .t(R.color.colorBackground)
                .A(20)
                .y(R.color.colorBackground)
                .f(20)
                .d(R.color.colorBackground)
                .w(R.color.colorBackground)
                .h(R.color.secondary_text)
                .k(true)
                .b(true)
                .x(false)
                .C(true)
                .v(45);
    }
}
