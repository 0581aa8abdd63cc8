/*
 * Debit account choices, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum DebitAccountType {
    NOTSPECIFIED,
    SAVINGS,
    CHECKING;

    public String value() {
        return name();
    }

    public static DebitAccountType fromValue(String v) {
        return valueOf(v);
    }

}
