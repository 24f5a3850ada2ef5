package com.example.logpass;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 password hashing. Salts and hashes are Base64 strings, as stored in accounts.yml.
 */
public final class PasswordUtil {

    // Slow on purpose, so a stolen accounts.yml is expensive to guess against.
    private static final int ITERATIONS = 210_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtil() {
    }

    public static String generateSalt() {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    public static String hash(String password, String salt) {
        return Base64.getEncoder().encodeToString(derive(password, salt));
    }

    // Compares in constant time, so the time taken tells nothing about the stored hash.
    public static boolean verify(String password, String salt, String hash) {
        return MessageDigest.isEqual(derive(password, salt), Base64.getDecoder().decode(hash));
    }

    private static byte[] derive(String password, String salt) {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), ITERATIONS, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2WithHmacSHA256 is not available", e);
        }
    }
}
