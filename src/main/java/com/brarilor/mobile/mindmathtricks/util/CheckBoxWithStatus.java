/*
 * Pairs an optional CheckBox with a separately stored checked flag. The flag is never read from or
 * written to the box, so the two can differ. Each constructor sets only one of them, leaving the
 * flag false or the box null.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.widget.CheckBox;

public class CheckBoxWithStatus {
    private CheckBox checkBox;
    private boolean checked;

    public CheckBoxWithStatus() {
    }

    public CheckBoxWithStatus(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public CheckBoxWithStatus(boolean checked) {
        this.checked = checked;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
