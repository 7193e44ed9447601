/*
 * Static helpers: digest hashes a byte array with SHA-256 and returns the result as unpadded
 * URL-safe Base64, and the two check methods throw when a reference is null or a condition is
 * false.
 */
package app.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    public static String digest(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        digest.update(data);
        // 32 digest bytes become 43 characters.
        return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static <T> void checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException((String) errorMessage);
        }
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns any message, including null, into text.
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
