package com.ixsatro.common.http;

/**
 * Receives a request's result on the main thread. A failed request still calls back, with a
 * result whose code says what went wrong.
 */
public interface ResultCallback<T> {
    void onCallback(T result);
}
