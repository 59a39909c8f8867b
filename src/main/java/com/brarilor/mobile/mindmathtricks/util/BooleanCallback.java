/*
 * Receives a single Boolean result through done.
 */
package com.brarilor.mobile.mindmathtricks.util;

public interface BooleanCallback {
    void done(Boolean aBoolean);
}
