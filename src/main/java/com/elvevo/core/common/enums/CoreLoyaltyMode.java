/*
 * Three modes combining loyalty and payment, declared without value or fromValue helpers.
 */
package com.elvevo.core.common.enums;

public enum CoreLoyaltyMode {
    PAYMENT_ONLY,LOYALTY_ONLY,LOYALTY_AND_PAYMENT
}
