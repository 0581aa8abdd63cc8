/*
 * Terminal kinds, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TerminalType {
    INTERNET,
    CHP;

    public String value() {
        return name();
    }

    public static TerminalType fromValue(String v) {
        return valueOf(v);
    }

}
