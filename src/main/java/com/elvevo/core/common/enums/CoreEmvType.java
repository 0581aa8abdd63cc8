/*
 * EMV flows, standard or quick chip; fromValue needs the exact constant name.
 */
package com.elvevo.core.common.enums;

public enum CoreEmvType {
    STANDARD,
    QUICK_CHIP;

    public String value() {
        return name();
    }

    public static CoreEmvType fromValue(String v) {
        return valueOf(v);
    }
}
