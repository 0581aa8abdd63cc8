/*
 * Transaction state filter whose string form is the constant name; ALL sits beside OPEN and
 * CLOSED.
 */
package com.elvevo.core.common.enums;

public enum CoreTransactionState {
    OPEN,
    CLOSED,
    ALL;

    public String value() {
        return name();
    }

    public static CoreTransactionState fromValue(String v) {
        return valueOf(v);
    }

}
