/*
 * Lists the card read methods a transaction may accept, singly or combined, and converts them to
 * and from their names.
 */
package com.elvevo.core.common.enums;

public enum CoreTransactionInputMethod {
    SWIPE,
    INSERT,
    TAP,
    SWIPE_OR_INSERT,
    SWIPE_OR_TAP,
    INSERT_OR_TAP,
    SWIPE_OR_INSERT_OR_TAP,
    SWIPE_OR_INSERT_OR_TAP_OR_KEYED,
    MANUAL_PAN_ENTRY,
    SWIPE_OR_INSERT_OR_KEYED,
    SWIPE_OR_KEYED;
   

    public String value() {
        return name();
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static CoreTransactionInputMethod fromValue(String v) {
        return valueOf(v);
    }

}
