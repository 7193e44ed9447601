/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of
 * the key string directly as the AES key, so the key must be 16, 24 or 32 bytes in UTF-8 or
 * initialisation throws. The public methods convert between text and bytes with UTF-8 and Base64
 * DEFAULT and pass the bytes to the private helpers. When anything throws, they print the stack
 * trace and return null. Empty input is returned unchanged without touching the cipher.
 */
package app.security

import android.text.TextUtils
import android.util.Base64
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

/**
 * 功能：安全模块
 */

class AesCipher {
    companion object {

        /**
         * The AES (Rijndael) algorithm.
         */
        private val algorithm = "AES"

        /**
         * The default transformation.
         */
        private val transformation = "AES/ECB/PKCS5Padding"

        @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        private fun decryptBytes(key: String, encrypted: ByteArray): ByteArray {
            val raw = key.toByteArray(Charsets.UTF_8)
            val skeySpec = SecretKeySpec(raw, algorithm)
            val cipher = Cipher.getInstance(transformation)
            // ECB takes no IV, so the SecureRandom passed here does not change the output; the
            // same key and input always give the same bytes.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, SecureRandom())
            val decrypted = cipher.doFinal(encrypted)
            return decrypted
        }

        @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        private fun encryptBytes(key: String, clear: ByteArray): ByteArray {
            val raw = key.toByteArray(Charsets.UTF_8)
            val skeySpec = SecretKeySpec(raw, algorithm)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, SecureRandom())
            val encrypted = cipher.doFinal(clear)
            return encrypted
        }

        fun decrypt(key: String, encrypted: String): String? {
            if (TextUtils.isEmpty(encrypted)) {
                return encrypted
            }
            try {
                // Expects the Base64 text produced by encrypt; one Base64 layer is removed before
                // decryption.
                val enc = Base64.decode(encrypted, Base64.DEFAULT)
                val decrypted = decryptBytes(key, enc)
                val clearText = String(decrypted, Charsets.UTF_8)
                return clearText
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Null stands for every failure, such as malformed Base64, a wrong or wrongly sized
            // key or a padding error, and callers cannot tell these apart.
            return null
        }

        fun encrypt(key: String, cleartext: String): String? {
            if (TextUtils.isEmpty(cleartext)) {
                return cleartext
            }
            try {
                val result = encryptBytes(key, cleartext.toByteArray(Charsets.UTF_8))
                // DEFAULT flags wrap long output and end it with a newline, so the returned text
                // contains line breaks.
                return Base64.encodeToString(result, Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun encryptBase64(key: String, cleartext: String): String? {
            if (TextUtils.isEmpty(cleartext)) {
                return cleartext
            }
            try {
                // Base64 is applied twice here: the ciphertext becomes Base64 bytes, and those
                // bytes are encoded again into the returned string, so decrypt, which removes a
                // single layer, does not reverse this output directly.
                val result = Base64.encode(
                    encryptBytes(key, cleartext.toByteArray(Charsets.UTF_8)),
                    Base64.DEFAULT
                )
                return Base64.encodeToString(result, Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


    }
}
