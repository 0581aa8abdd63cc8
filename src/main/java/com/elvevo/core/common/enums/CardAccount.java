/*
 * Card account kinds; fromValue throws IllegalArgumentException for any name not listed.
 */
package com.elvevo.core.common.enums;

public enum CardAccount {

    CASH,
    FOOD_STAMP;

    public String value() {
        return name();
    }

    public static CardAccount fromValue(String v) {
        return valueOf(v);
    }

}
