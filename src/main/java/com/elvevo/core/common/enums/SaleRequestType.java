/*
 * Sale request variants, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum SaleRequestType {

    SALE,
    PURCHASE,
    CASH_WITHDRAWAL,
    FOOD_RETURN;


    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for unknown names such as "sale".
     */
    public static SaleRequestType fromValue(String v) {
        return valueOf(v);
    }


}
