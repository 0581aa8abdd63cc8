package com.dorvarex.android.sdk.devices;

/**
 * The ways a card reader can take a card, plus its PIN pad.
 */
public enum CardInterface {
    SWIPE,
    INSERT,
    TAP,
    PINPAD
}
