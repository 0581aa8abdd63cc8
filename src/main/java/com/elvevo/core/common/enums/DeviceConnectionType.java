/*
 * Ways a device connects; value gives the constant name and fromValue reverses it,
 * case-sensitively.
 */
package com.elvevo.core.common.enums;

public enum DeviceConnectionType {
    BLUETOOTH,
    USB,
    SERIAL,
    AUDIOJACK;

    public String value() {
        return name();
    }

    public static DeviceConnectionType fromValue(String v) {
        return valueOf(v);
    }
}
