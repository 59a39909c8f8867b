/*
 * Wraps another drawable but reports the width and height given at construction as its intrinsic
 * size, so layouts size it by those numbers.
 */
package app.ui.drawable;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public class FixedSizeDrawable extends DrawableWrapper {
	private final int width;
	private final int height;

	public FixedSizeDrawable(Drawable dr, int width, int height) {
		super(dr);
		this.width = width;
		this.height = height;
	}

	@Override
	public int getIntrinsicHeight() {
		return this.height;
	}

	@Override
	public int getIntrinsicWidth() {
		return this.width;
	}

}
