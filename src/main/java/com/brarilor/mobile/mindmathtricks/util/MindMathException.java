/*
 * Checked exception that carries only a message, for errors found in the app's own data.
 */
package com.brarilor.mobile.mindmathtricks.util;

/**
 * An error found in the app's own data, reported with a message that names the record.
 */
public class MindMathException extends Exception {

    public MindMathException(String message) {
        super(message);
    }
}
