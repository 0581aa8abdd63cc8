/*
 * Kinds of loyalty or value-added-service data read from a card or phone.
 */
package com.elvevo.core.common.enums;

public enum LoyaltyCardType {
    UNKNOWN_LOYALTY_DATA, GOOGLE_SMARTTAP, APPLE_VAS, MIFARE_CLASSIC, MIFARE_ULTRALIGHT
}
