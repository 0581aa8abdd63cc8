/*
 * Run modes; fromValue needs an exact constant name and throws IllegalArgumentException otherwise.
 */
package com.elvevo.core.common.enums;

public enum CoreMode {
    LIVE,
    TEST,
    DEV;

    public String value() {
        return name();
    }

    public static CoreMode fromValue(String v) {
        return valueOf(v);
    }
}
