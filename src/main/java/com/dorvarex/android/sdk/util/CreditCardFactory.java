package com.dorvarex.android.sdk.util;

import com.elvevo.core.CoreUtil;

/**
 * Card facts from the card number.
 */
public class CreditCardFactory {

    /**
     * The card brand from the BIN (the first six digits), using the core SDK's BIN ranges, e.g.
     * "4111..." gives VISA. A masked number works as long as its first six characters are digits;
     * anything shorter, or null, gives null.
     */
    public static String getCardTypeFromBin(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }
        String digits = cardNumber.replaceAll("[ -]", "");
        if (digits.length() < 6 || !digits.substring(0, 6).matches("\\d{6}")) {
            return null;
        }
        return CoreUtil.cardTypeBasedOnBin(digits);
    }
}
