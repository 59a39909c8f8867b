package text;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.animation.IconicsAnimatedDrawable;
import com.mikepenz.iconics.animation.IconicsAnimationProcessor;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * An icon-font glyph drawn by an IconicsDrawable, set up through the app's own setter names.
 * setSize and setColorIndex take dp; the other lengths are pixels.
 */
public class IconDrawable extends DrawableWrapper {

    private final IconicsDrawable icon;

    public IconDrawable(Context context) {
        this(new IconicsDrawable(context));
    }

    public IconDrawable(Context context, IIcon icon) {
        this(new IconicsDrawable(context, icon));
    }

    private IconDrawable(IconicsDrawable icon) {
        super(icon);
        this.icon = icon;
    }

    public IconDrawable setText(String text) {
        icon.icon(text);
        return this;
    }

    public IconDrawable setColor(int color) {
        icon.color(color);
        return this;
    }

    public IconDrawable setColor(ColorStateList colors) {
        icon.color(colors);
        return this;
    }

    public IconDrawable setSize(int sizeDp) {
        icon.sizeDp(sizeDp);
        return this;
    }

    public IconDrawable setPadding(int paddingPx) {
        icon.paddingPx(paddingPx);
        return this;
    }

    public IconDrawable setColorIndex(int paddingDp) {
        icon.paddingDp(paddingDp);
        return this;
    }

    public IconDrawable setVerticalPadding(int offsetPx) {
        icon.iconOffsetYPx(offsetPx);
        return this;
    }

    public IconDrawable setHorizontalPadding(int offsetPx) {
        icon.iconOffsetXPx(offsetPx);
        return this;
    }

    public IconDrawable setStrokeColor(ColorStateList colors) {
        icon.contourColor(colors);
        return this;
    }

    public IconDrawable setStrokeWidth(int widthPx) {
        icon.contourWidthPx(widthPx);
        return this;
    }

    public IconDrawable setBackgroundColor(ColorStateList colors) {
        icon.backgroundColor(colors);
        return this;
    }

    public IconDrawable setCornerRadius(int radiusPx) {
        icon.roundedCornersPx(radiusPx);
        return this;
    }

    public IconDrawable setIconTint(ColorStateList colors) {
        icon.backgroundContourColor(colors);
        return this;
    }

    public IconDrawable setIconSize(int widthPx) {
        icon.backgroundContourWidthPx(widthPx);
        return this;
    }

    public IconDrawable setShadow(int dx, int dy, int radius, int color) {
        icon.shadowPx(radius, dx, dy, color);
        return this;
    }

    /**
     * A copy that can be animated, with no animation processors yet.
     */
    public IconDrawable resetFonts() {
        return new IconDrawable(icon.toAnimatedDrawable());
    }

    /**
     * Only for a drawable returned by resetFonts.
     */
    public IconDrawable setFonts(IconicsAnimationProcessor... processors) {
        ((IconicsAnimatedDrawable) icon).processors(processors);
        return this;
    }

    @Override
    public IconDrawable clone() {
        return new IconDrawable(icon.clone());
    }
}
