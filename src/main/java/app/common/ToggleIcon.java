/*
 * Keeps a checked flag and shows the matching one of two icons in an ImageView. setChecked updates
 * the view only once one is attached, and attachView redraws it with the current state.
 */
package app.common;

import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;

public class ToggleIcon {
    private boolean checked;

    private IconicsDrawable onIcon;
    private IconicsDrawable offIcon;
    private ImageView imageView;

    public ToggleIcon(IconicsDrawable onIcon, IconicsDrawable offIcon, boolean checked) {
        this.onIcon = onIcon;
        this.offIcon = offIcon;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (imageView != null) {
            imageView.setImageDrawable(this.checked ? this.onIcon : this.offIcon);
        }
    }

    /**
     * Replays the current state, so the new view shows the right icon at once.
     */
    public void attachView(ImageView imageView) {
        this.imageView = imageView;
        setChecked(isChecked());
    }

    public ToggleIcon(IconicsDrawable onIcon, IconicsDrawable offIcon, ImageView imageView) {
        this.onIcon = onIcon;
        this.offIcon = offIcon;
        this.imageView = imageView;
        // This constructor always starts unchecked and shows offIcon immediately.
        setChecked(false);
    }
}
