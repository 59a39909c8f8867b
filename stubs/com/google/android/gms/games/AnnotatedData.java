// Stand-in for Play Games' AnnotatedData (play-services-games, not served here): the data a client Task loaded.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
