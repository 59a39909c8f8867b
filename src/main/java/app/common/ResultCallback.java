/*
 * Callback that delivers either an integer code or a typed result.
 */
package app.common;

public interface ResultCallback<T> {
    void onCode(int code);
    void onResult(T result);
}
