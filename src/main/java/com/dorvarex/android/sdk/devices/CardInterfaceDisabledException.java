/*
 * A checked exception with no message or cause, so callers must declare or catch it.
 */
package com.dorvarex.android.sdk.devices;

public class CardInterfaceDisabledException extends Exception {
    public CardInterfaceDisabledException() {
        super();
    }
}
