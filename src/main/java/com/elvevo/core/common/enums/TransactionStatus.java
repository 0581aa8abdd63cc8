/*
 * Transaction outcomes and stages, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TransactionStatus {
    PENDING,
    READY,
    VOID,
    DECLINED,
    COMPLETE,
    REFERRAL,
    REVERSAL,
    OTHER;

    public String value() {
        return name();
    }

    /**
     * Any status outside these names throws IllegalArgumentException rather than mapping to OTHER.
     */
    public static TransactionStatus fromValue(String v) {
        return valueOf(v);
    }

}
