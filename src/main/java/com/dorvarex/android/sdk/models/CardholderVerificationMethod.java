package com.dorvarex.android.sdk.models;

/**
 * How the cardholder was verified. detail holds extra text about the last result, such as
 * "BYPASS" for a PIN entry that was skipped.
 */
public enum CardholderVerificationMethod {
    PIN,
    SIGNATURE,
    NONE,
    UNKNOWN;

    public String detail;

    /**
     * Reads the CVM code from the first byte of EMV tag 9F34 (CVM Results). Only the low six bits
     * name the method: 01, 02 and 04 are PIN methods, 03, 05 and 1E need a signature, 1F means no
     * CVM. Anything else, including a missing value, gives UNKNOWN.
     */
    public static CardholderVerificationMethod fromTag9f34(String value) {
        if (value == null || value.length() < 2) {
            return UNKNOWN;
        }

        int code;
        try {
            code = Integer.parseInt(value.substring(0, 2), 16) & 0x3F;
        } catch (NumberFormatException ex) {
            return UNKNOWN;
        }

        switch (code) {
            case 0x01:
            case 0x02:
            case 0x04:
                return PIN;
            case 0x03:
            case 0x05:
            case 0x1E:
                return SIGNATURE;
            case 0x1F:
                return NONE;
            default:
                return UNKNOWN;
        }
    }
}
