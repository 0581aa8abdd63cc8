/*
 * Keys reported through onButtonPressed; fromValue throws for any unknown name.
 */
package com.elvevo.core.common.enums;

public enum Button {
    ENTER,
    CANCEL,
    CLEAR;

    public String value() {
        return name();
    }

    public static Button fromValue(String v) {
        return valueOf(v);
    }
}
