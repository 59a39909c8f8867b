/*
 * Fixed layout sizes in dp for checkboxes and for the text and area of action buttons.
 */
package com.brarilor.mobile.mindmathtricks.util;

public class Constants {

    public static final int CHECKBOX_SIZE_DP = 30;

    public static final int ACTION_BUTTON_TEXT_AREA_DP = 64;

    public static final int ACTION_BUTTON_AREA_THEORY_DP = 35;
    public static final int ACTION_BUTTON_AREA_CONTENT_DP = 50;

}
