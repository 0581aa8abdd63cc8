/*
 * Results of checking a card's security details.
 */
package com.elvevo.core.common.enums;

public enum SecurityCheck {

    NOT_VALIDATED,
    CVV_VALIDATED,
    ISSUE_NO_VALIDATED,
    VALIDATION_FAILED,
    CARD_NUMBER_VALIDATED;

}
