package com.dorvarex.android.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes used for passphrases and request signatures.
 */
public class CryptoUtility {

    /**
     * SHA-256 of the UTF-8 bytes of the input as 64 lowercase hex digits.
     */
    public static String getSha256HashInHex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return ByteArrayTools.byteArrayToHexString(digest.digest(input.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Same value and format as getSha256HashInHex, so a hash stored by one matches the other.
     */
    public static String generateSha256(String input) {
        return getSha256HashInHex(input);
    }
}
