/*
 * Open or closed transaction state, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TransactionState {
    OPEN,
    CLOSED;

    public String value() {
        return name();
    }

    public static TransactionState fromValue(String v) {
        return valueOf(v);
    }

}
