/*
 * Setters record styleable indices and return the builder for chaining; nothing is read from the
 * TypedArray until build runs. buildStyle then reads text, colour, size, padding, contour,
 * background, corners, background contour, shadow and fonts in that fixed order. It creates the
 * IconicsDrawable lazily on the first attribute found, so a build with no attributes and no
 * initial drawable yields null. An initial drawable is cloned first, and the font step, when
 * present, turns the result into an animated drawable as the last change.
 */
package text.attributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;

import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.animation.IconicsAnimationProcessor;

import java.util.ArrayList;
import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;

/**
 * Builds an IconicsDrawable from one TypedArray, reading each attribute through the styleable index
 * set for it. Every index field starts at 0 until its setter is called.
 */
public class TextStyleBuilder {

    /**
     * Used only to create a drawable on demand and to look up animation processors.
     */
    @NonNull
    private final Context context;

    /**
     * Read on every build call, so it has to stay readable until the last build.
     */
    @NonNull
    private final TypedArray attributes;

    /**
     * Index of the string handed to icon(); an empty or missing string leaves the icon unchanged.
     */
    @StyleableRes
    private int textResId;

    @StyleableRes
    private int sizeResId;

    @StyleableRes
    private int colorResId;

    @StyleableRes
    private int paddingResId;

    @StyleableRes
    private int horizontalPaddingResId;

    @StyleableRes
    private int verticalPaddingResId;

    @StyleableRes
    private int strokeColorResId;

    @StyleableRes
    private int strokeWidthResId;

    @StyleableRes
    private int backgroundColorResId;

    @StyleableRes
    private int cornerRadiusResId;

    @StyleableRes
    private int iconTintResId;

    @StyleableRes
    private int iconSizeResId;

    @StyleableRes
    private int shadowDxResId;

    @StyleableRes
    private int shadowDyResId;

    @StyleableRes
    private int shadowRadiusResId;

    @StyleableRes
    private int shadowColorResId;

    @StyleableRes
    private int fontsResId;

    public TextStyleBuilder(@NonNull Context context, @NonNull TypedArray attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    /**
     * Cloning keeps the caller's initial drawable from being changed by the styling calls; null
     * passes through.
     */
    @Nullable
    private static IconicsDrawable copyOf(@Nullable IconicsDrawable drawable) {
        return drawable != null ? drawable.clone() : null;
    }

    /**
     * Creates a drawable only when the first attribute needs one; later calls get the same
     * instance back.
     */
    @NonNull
    private static IconicsDrawable orDefault(@Nullable IconicsDrawable drawable, @NonNull Context context) {
        return drawable != null ? drawable : new IconicsDrawable(context);
    }

    /**
     * Dimension attributes use -1 and the shadow colour uses Integer.MIN_VALUE to mark absence, so
     * a real value equal to the marker is treated as unset. applyPadding gates the icon offsets.
     * forceCopy makes the result non-null by creating an empty drawable when nothing was applied.
     */
    @Nullable
    private IconicsDrawable buildStyle(
            @Nullable IconicsDrawable baseDrawable,
            boolean applyPadding,
            boolean forceCopy) {
        IconicsDrawable drawable = copyOf(baseDrawable);

        String text = attributes.getString(textResId);
        if (!TextUtils.isEmpty(text)) {
            drawable = orDefault(drawable, context).icon(text);
        }

        // A missing colour returns null and leaves any colour of the initial drawable as it was.
        ColorStateList textColor = attributes.getColorStateList(colorResId);
        if (textColor != null) {
            drawable = orDefault(drawable, context).color(textColor);
        }

        int textSize = attributes.getDimensionPixelSize(sizeResId, -1);
        if (textSize != -1) {
            drawable = orDefault(drawable, context).sizeDp(textSize);
        }

        // The uniform padding is applied before the optional X and Y offsets.
        int padding = attributes.getDimensionPixelSize(paddingResId, -1);
        if (padding != -1) {
            drawable = orDefault(drawable, context).paddingPx(padding);
        }

        // The vertical offset maps to iconOffsetYPx and the horizontal one to iconOffsetXPx; each
        // is skipped on its own when absent.
        if (applyPadding) {
            int verticalPadding = attributes.getDimensionPixelSize(verticalPaddingResId, -1);
            if (verticalPadding != -1) {
                drawable = orDefault(drawable, context).iconOffsetYPx(verticalPadding);
            }

            int horizontalPadding = attributes.getDimensionPixelSize(horizontalPaddingResId, -1);
            if (horizontalPadding != -1) {
                drawable = orDefault(drawable, context).iconOffsetXPx(horizontalPadding);
            }
        }

        ColorStateList strokeColor = attributes.getColorStateList(strokeColorResId);
        if (strokeColor != null) {
            drawable = orDefault(drawable, context).contourColor(strokeColor);
        }

        int strokeWidth = attributes.getDimensionPixelSize(strokeWidthResId, -1);
        if (strokeWidth != -1) {
            drawable = orDefault(drawable, context).contourWidthPx(strokeWidth);
        }

        ColorStateList backgroundColor = attributes.getColorStateList(backgroundColorResId);
        if (backgroundColor != null) {
            drawable = orDefault(drawable, context).backgroundColor(backgroundColor);
        }

        int cornerRadius = attributes.getDimensionPixelSize(cornerRadiusResId, -1);
        if (cornerRadius != -1) {
            drawable = orDefault(drawable, context).roundedCornersPx(cornerRadius);
        }

        // The iconTint colour goes to backgroundContourColor and the iconSize dimension to
        // backgroundContourWidthPx.
        ColorStateList iconTint = attributes.getColorStateList(iconTintResId);
        if (iconTint != null) {
            drawable = orDefault(drawable, context).backgroundContourColor(iconTint);
        }

        int iconSize = attributes.getDimensionPixelSize(iconSizeResId, -1);
        if (iconSize != -1) {
            drawable = orDefault(drawable, context).backgroundContourWidthPx(iconSize);
        }

        // The shadow is applied only when all four attributes are present.
        int shadowDx = attributes.getDimensionPixelSize(shadowDxResId, -1);
        int shadowDy = attributes.getDimensionPixelSize(shadowDyResId, -1);
        int shadowRadius = attributes.getDimensionPixelSize(shadowRadiusResId, -1);
        int shadowColor = attributes.getColor(shadowColorResId, Integer.MIN_VALUE);
        if (shadowDx != -1
                && shadowDy != -1
                && shadowRadius != -1
                && shadowColor != Integer.MIN_VALUE) {
            // shadowPx takes the radius first, then dx, dy and colour: radius 4, dx 2 and dy 3
            // give shadowPx(4, 2, 3, shadowColor).
            drawable = orDefault(drawable, context)
                    .shadowPx(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        // Font keys are separated by '|'; unknown keys are skipped.
        String fontKeys = attributes.getString(fontsResId);
        if (!TextUtils.isEmpty(fontKeys)) {
            List<IconicsAnimationProcessor> fonts = new ArrayList<>();
            // For "a|b|c" each of the three keys is loaded in order. An empty key from "a||b" is
            // passed to Iconics like any other.
            for (String key : fontKeys.split("\\|")) {
                IconicsAnimationProcessor font = Iconics.findProcessor(context, key);
                if (font != null) {
                    fonts.add(font);
                }
            }

            // Any non-empty attribute converts the drawable even if no key matched; in that case
            // an empty processor array is set.
            drawable = orDefault(drawable, context)
                    .toAnimatedDrawable()
                    .processors(fonts.toArray(new IconicsAnimationProcessor[0]));
        }

        // With forceCopy false, null means there was no base drawable and no attribute was
        // applied.
        return forceCopy ? orDefault(drawable, context) : drawable;
    }

    /**
     * An index never set stays 0, so an unconfigured attribute reads whatever lies at styleable
     * index 0.
     */
    public TextStyleBuilder setFontsResId(@StyleableRes int fontsResId) {
        this.fontsResId = fontsResId;
        return this;
    }

    public TextStyleBuilder setBackgroundColorResId(@StyleableRes int backgroundColorResId) {
        this.backgroundColorResId = backgroundColorResId;
        return this;
    }

    public TextStyleBuilder setIconTintResId(@StyleableRes int iconTintResId) {
        this.iconTintResId = iconTintResId;
        return this;
    }

    public TextStyleBuilder setIconSizeResId(@StyleableRes int iconSizeResId) {
        this.iconSizeResId = iconSizeResId;
        return this;
    }

    public TextStyleBuilder setColorResId(@StyleableRes int colorResId) {
        this.colorResId = colorResId;
        return this;
    }

    public TextStyleBuilder setStrokeColorResId(@StyleableRes int strokeColorResId) {
        this.strokeColorResId = strokeColorResId;
        return this;
    }

    public TextStyleBuilder setStrokeWidthResId(@StyleableRes int strokeWidthResId) {
        this.strokeWidthResId = strokeWidthResId;
        return this;
    }

    public TextStyleBuilder setCornerRadiusResId(@StyleableRes int cornerRadiusResId) {
        this.cornerRadiusResId = cornerRadiusResId;
        return this;
    }

    /**
     * Returns null when the TypedArray supplies none of the configured attributes.
     */
    @Nullable
    public IconicsDrawable build() {
        return buildStyle(null, false, false);
    }

    /**
     * Styles a clone of initial; with a null initial it behaves like build().
     */
    @Nullable
    public IconicsDrawable build(@Nullable IconicsDrawable initial) {
        return buildStyle(initial, false, false);
    }

    public TextStyleBuilder setTextResId(@StyleableRes int textResId) {
        this.textResId = textResId;
        return this;
    }

    public TextStyleBuilder setPaddingResId(@StyleableRes int paddingResId) {
        this.paddingResId = paddingResId;
        return this;
    }

    public TextStyleBuilder setShadowColorResId(@StyleableRes int shadowColorResId) {
        this.shadowColorResId = shadowColorResId;
        return this;
    }

    public TextStyleBuilder setShadowDyResId(@StyleableRes int shadowDyResId) {
        this.shadowDyResId = shadowDyResId;
        return this;
    }

    public TextStyleBuilder setShadowRadiusResId(@StyleableRes int shadowRadiusResId) {
        this.shadowRadiusResId = shadowRadiusResId;
        return this;
    }

    public TextStyleBuilder setShadowDxResId(@StyleableRes int shadowDxResId) {
        this.shadowDxResId = shadowDxResId;
        return this;
    }

    public TextStyleBuilder setSizeResId(@StyleableRes int sizeResId) {
        this.sizeResId = sizeResId;
        return this;
    }
}
