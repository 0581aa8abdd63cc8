/*
 * Connection and activity states of a card reader, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum DeviceState {
    READY,
    DISCONNECTED,
    CONNECTING,
    BUSY,
    INITIALIZING,
    RELEASING_RESOURCES;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for any string that is not an exact constant name.
     */
    public static DeviceState fromValue(String v) {
        return valueOf(v);
    }

}
