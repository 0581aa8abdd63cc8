/*
 * Signature collection modes; value gives the name and fromValue throws IllegalArgumentException
 * for unknown text.
 */
package com.elvevo.core.common.enums;

public enum SignatureCollection {
    AUTOMATIC,
    MANUAL,
    DISABLED;

    public String value() {
        return name();
    }

    public static SignatureCollection fromValue(String v) {
        return valueOf(v);
    }
}
