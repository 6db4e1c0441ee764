/*
 * Encrypts and decrypts strings with a DES key taken from a passphrase. encrypt and decrypt share
 * the cipher helper and must be given the same key string. Every GeneralSecurityException is
 * wrapped in IOException, so callers handle one checked type.
 */
package com.zaldetra.pdfConverter.commons.encrypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密,密文为Base64文本. 密钥取key的UTF-8字节的前8个.
 */
public class DESUtil {
    private static final String ALGORITHM = "DES";

    public static String encrypt(String key, String text) throws IOException {
        try {
            // The plaintext is UTF-8 encoded before encryption and the cipher bytes are
            // Base64-encoded, so the result is plain ASCII text.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static String decrypt(String key, String text) throws IOException {
        try {
            // The input is trimmed first, so trailing newlines from a file are tolerated. Text
            // that is not valid Base64 throws IllegalArgumentException, which is not wrapped.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // Plain "DES" uses the provider's default mode and padding. A new Cipher is made per call,
        // so calls and threads share no cipher state.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // DESKeySpec needs at least 8 key bytes and throws InvalidKeyException for fewer, which
        // reaches the caller as IOException.
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
