/*
 * Whether a tip is a percentage or a fixed amount, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TipType {
    PERCENTAGE,
    FIXED_AMOUNT;

    public String value() {
        return name();
    }

    public static TipType fromValue(String v) {
        return valueOf(v);
    }
}
