/*
 * Builds TapTargetView highlight targets for a view or a screen rectangle, all with one shared
 * style. Each has a primary-colored outer circle at 70% alpha and a background-colored target
 * circle and text. Title and description are size 20, with a shadow, and the target is cancelable,
 * transparent and untinted with radius 45. Only the anchor and the text differ between the three
 * methods.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

import com.brarilor.mobile.mindmathtricks.R;
import com.getkeepsafe.taptargetview.TapTarget;

public class TapTargetFactory {
    public static TapTarget createTapTarget(View targetView) {
        // Same chain as createTapTargetWithText, but with no text for the target. Keep the three
        // chains in step so all kinds of target look alike.
        return TapTarget.forView(targetView, "")
                .outerCircleColor(R.color.colorPrimary)
                .outerCircleAlpha(0.7f)
                .targetCircleColor(R.color.colorBackground)
                .titleTextSize(20)
                .titleTextColor(R.color.colorBackground)
                .descriptionTextSize(20)
                .descriptionTextColor(R.color.colorBackground)
                .textColor(R.color.colorBackground)
                .dimColor(R.color.secondary_text)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false)
                .transparentTarget(true)
                .targetRadius(45);
    }

    /**
     * Built exactly like createTapTarget, except that the given text goes into TapTarget.forView.
     */
    public static TapTarget createTapTargetWithText(View targetView, String text) {
        // The text goes in as the title argument of forView; no description is set, so only that
        // one line shows.
        return TapTarget.forView(targetView, text)
                .outerCircleColor(R.color.colorPrimary)
                .outerCircleAlpha(0.7f)
                .targetCircleColor(R.color.colorBackground)
                .titleTextSize(20)
                .titleTextColor(R.color.colorBackground)
                .descriptionTextSize(20)
                .descriptionTextColor(R.color.colorBackground)
                .textColor(R.color.colorBackground)
                .dimColor(R.color.secondary_text)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false)
                .transparentTarget(true)
                .targetRadius(45);
    }

    /**
     * Built like createTapTargetWithText, for a screen area instead of a view.
     */
    public static TapTarget createTapTargetForRect(Rect bounds, String text) {
        // The target is anchored to the given rectangle, so its circle is drawn over those bounds
        // rather than over a view's position.
        return TapTarget.forBounds(bounds, text)
                .outerCircleColor(R.color.colorPrimary)
                .outerCircleAlpha(0.7f)
                .targetCircleColor(R.color.colorBackground)
                .titleTextSize(20)
                .titleTextColor(R.color.colorBackground)
                .descriptionTextSize(20)
                .descriptionTextColor(R.color.colorBackground)
                .textColor(R.color.colorBackground)
                .dimColor(R.color.secondary_text)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false)
                .transparentTarget(true)
                .targetRadius(45);
    }
}
