package com.dorvarex.android.sdk;

/**
 * An event with three parameters.
 */
public interface GenericEventListenerWithThreeParams<T, U, V> {
    void onEvent(T param1, U param2, V param3);
}
