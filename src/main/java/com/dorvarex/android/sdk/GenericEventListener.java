package com.dorvarex.android.sdk;

/**
 * An event without parameters.
 */
public interface GenericEventListener {
    void onEvent();
}
