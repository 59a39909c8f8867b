/*
 * Models a checkbox drawn by swapping two icon drawables on an ImageView. The checked flag is kept
 * even while no view is attached, and setImageView draws the stored state once a view arrives.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;

public class FontAwesomeCheckBox {

    private static final boolean DEFAULT_CHECK_STATUS = false;

    private ImageView imageView;

    private IconicsDrawable checkedIcon;

    private IconicsDrawable uncheckedIcon;

    private boolean checked;

    /**
     * Starts unchecked and shows the unchecked icon right away.
     */
    public FontAwesomeCheckBox(IconicsDrawable checkedIcon, IconicsDrawable uncheckedIcon, ImageView imageView) {
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
        this.imageView = imageView;
        setChecked(DEFAULT_CHECK_STATUS);
    }

    /**
     * Leaves the view null, so the given state is only stored until setImageView draws it.
     */
    public FontAwesomeCheckBox(IconicsDrawable checkedIcon, IconicsDrawable uncheckedIcon, boolean checked) {
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
        this.checked = checked;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Without a view, only the flag changes.
        if(imageView != null) {
            if (checked) {
                this.imageView.setImageDrawable(checkedIcon);
            } else {
                this.imageView.setImageDrawable(uncheckedIcon);
            }
        }
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        // Redraws the stored state on the newly attached view.
        setChecked(isChecked());
    }

}
