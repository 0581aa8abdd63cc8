package com.dorvarex.android.sdk.models;

import java.math.BigInteger;

/**
 * A DUKPT key serial number (KSN): the key set and device identifier followed by a 21-bit
 * transaction counter.
 */
public class Ksn {
    private static final int COUNTER_BITS = 21;

    private final String ksn;

    private Ksn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * Accepts null or empty text; such a KSN has a null key identifier.
     */
    public static Ksn parse(String ksn) {
        return new Ksn(ksn == null ? null : ksn.trim());
    }

    /**
     * The KSN with its transaction counter cleared, in upper-case hex of the same length. It stays
     * the same for every transaction of one device, e.g. "FFFF9876543210E00012" gives
     * "FFFF9876543210E00000". Text that is not hex, or too short to hold a counter, is returned as
     * it is.
     */
    public String getKeyIdentifier() {
        if (ksn == null || ksn.isEmpty()) {
            return null;
        }
        if (ksn.length() <= 6) {
            return ksn;
        }
        try {
            BigInteger value = new BigInteger(ksn, 16).shiftRight(COUNTER_BITS).shiftLeft(COUNTER_BITS);
            String hex = value.toString(16).toUpperCase();
            StringBuilder padded = new StringBuilder();
            for (int i = hex.length(); i < ksn.length(); i++) {
                padded.append('0');
            }
            return padded.append(hex).toString();
        } catch (NumberFormatException ex) {
            return ksn;
        }
    }

    @Override
    public String toString() {
        return ksn;
    }
}
