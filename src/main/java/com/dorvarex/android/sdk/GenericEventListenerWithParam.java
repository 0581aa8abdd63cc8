package com.dorvarex.android.sdk;

/**
 * An event with one parameter.
 */
public interface GenericEventListenerWithParam<T> {
    void onEvent(T param);
}
