package com.brarilor.mobile.mindmathtricks.util;

/**
 * Callback interface for asynchronous calls. After the operation is completed
 * either success() or failed() method will be called.
 * 
 * @param <T>
 *            type of the result passed to success()
 *
 */
public interface Callback<T> {
    /**
     * Called once on success with the result.
     */
    void success(T data);
    /**
     * Called instead of success, with an error code.
     */
    void failed(int error);
}
