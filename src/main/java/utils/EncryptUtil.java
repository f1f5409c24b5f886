/*
 * Makes a fresh random AES key as Base64 text through the JDK's KeyGenerator on each call.
 */
package utils;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.KeyGenerator;

public class EncryptUtil {
    /** A new random 128-bit AES key, Base64 encoded. */
    public static String generateAESSecretKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // 128 bits give 16 key bytes, which Base64 encodes as 24 characters.
            keyGenerator.init(128);
            return Base64.getEncoder().encodeToString(keyGenerator.generateKey().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
