package com.dorvarex.android.sdk;

/**
 * An event with two parameters.
 */
public interface GenericEventListenerWithTwoParams<T, U> {
    void onEvent(T param1, U param2);
}
