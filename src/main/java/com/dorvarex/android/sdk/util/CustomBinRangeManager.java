package com.dorvarex.android.sdk.util;

import com.dorvarex.android.sdk.Terminal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * BIN ranges the terminal configuration singles out: "regionalDebitBinRanges" lists the BINs of
 * PIN debit cards and "blockedBinRanges" the BINs the terminal refuses. Each entry is a BIN
 * prefix, optionally followed by "|" and a card brand (e.g. "621|JETS DEBIT").
 */
public class CustomBinRangeManager {
    public static final String DEBIT_BIN_RANGES = "regionalDebitBinRanges";
    public static final String BLOCKED_BIN_RANGES = "blockedBinRanges";

    /**
     * True when the BIN starts with a blocked prefix.
     */
    public static boolean isBINBlocked(String bin) {
        return matches(BLOCKED_BIN_RANGES, bin);
    }

    /**
     * True when the card number (masked or not) starts with a PIN debit prefix.
     */
    public static boolean isPinDebitCard(String maskedPAN) {
        return matches(DEBIT_BIN_RANGES, maskedPAN);
    }

    private static boolean matches(String key, String number) {
        if (number == null || number.isEmpty() || !Terminal.isInitialized()) {
            return false;
        }
        JsonArray ranges = Terminal.getInstance().getAppliedConfigurationPropertyAs(key, null, JsonArray.class);
        if (ranges == null) {
            return false;
        }
        for (JsonElement range : ranges) {
            String prefix = range.getAsString().split("\\|")[0].trim();
            if (!prefix.isEmpty() && number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
