/*
 * PIN kinds, online, offline or last offline; fromValue throws for any name not listed.
 */
package com.elvevo.core.common.enums;

public enum RequestPinType {
    ONLINE_PIN,
    OFFLINE_PIN,
    LAST_OFFLINE_PIN;

    public String value() {
        return name();
    }

    public static RequestPinType fromValue(String v) {
        return valueOf(v);
    }
}
