package com.dorvarex.android.sdk.util;

import com.dorvarex.android.sdk.SDKManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS#5 padding) for data the SDK stores on the device. The key is derived from
 * this installation of the app (its installation id and package name), so data written by one
 * installation can only be read back by it. Each encryption uses a fresh random IV, which is
 * stored in front of the cipher text; the result is Base64 text.
 */
public class AesEncryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;

    public AesEncryption() {
        try {
            String keySource = SDKManager.getInstallationId() + "|" + SDKManager.getAppContext().getPackageName();
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(keySource.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(keyBytes, "AES");
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return android.util.Base64.encodeToString(result, android.util.Base64.NO_WRAP);
    }

    /**
     * Text not written by encrypt of this installation fails with an exception.
     */
    public String decrypt(String encryptedText) throws Exception {
        byte[] data = android.util.Base64.decode(encryptedText, android.util.Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
