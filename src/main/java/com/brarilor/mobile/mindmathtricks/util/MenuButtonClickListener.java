/*
 * Declares an empty listener interface with no methods, usable only as a marker type.
 */
package com.brarilor.mobile.mindmathtricks.util;

public interface MenuButtonClickListener {
}
