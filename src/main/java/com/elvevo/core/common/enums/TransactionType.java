/*
 * Kinds of authorization a transaction uses, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TransactionType {

    SALE,
    PRE_AUTH,
    OFFLINE_DECLINE,
    DEFERRED_AUTH;

    public String value() {
        return name();
    }

    /**
     * Exact, case-sensitive match; null throws NullPointerException.
     */
    public static TransactionType fromValue(String v) {
        return valueOf(v);
    }

}
