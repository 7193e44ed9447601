package com.solrodor.sdk_login.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key (Base64 X.509, as getConfig hands it out).
 */
public class RSAEncryptUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** Encrypts the text's UTF-8 bytes; the result is Base64 without line breaks. */
    public static String encryptRSAData(String publicKey, String data) {
        byte[] encrypted = encryptRSAData(publicKey, data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** Encrypts the bytes block by block (the key's size less the padding). */
    public static byte[] encryptRSAData(String publicKey, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = ((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
