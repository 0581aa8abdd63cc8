package com.dorvarex.android.sdk.util;

import java.util.Currency;

/**
 * ISO 4217 currency codes.
 */
public class CurrencyCodes {

    /**
     * The three-digit numeric code of an alphabetic currency code, e.g. "USD" gives "840". An
     * unknown code throws IllegalArgumentException.
     */
    public static String getCurrencyNumber(String isoCurrencyCode) {
        return String.format("%03d", Currency.getInstance(isoCurrencyCode.toUpperCase()).getNumericCode());
    }
}
