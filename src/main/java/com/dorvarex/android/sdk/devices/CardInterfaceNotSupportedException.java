/*
 * A checked exception with no message, distinct from CardInterfaceDisabledException.
 */
package com.dorvarex.android.sdk.devices;

public class CardInterfaceNotSupportedException extends Exception {
    public CardInterfaceNotSupportedException() {
        super();
    }
}
