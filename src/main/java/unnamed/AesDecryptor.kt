/*
 * Both directions build the same cipher through cipherOf, which turns the key and IV strings into
 * 16-byte arrays. encrypt Base64-encodes the cipher output, and decrypt Base64-decodes before the
 * cipher. Any exception is logged as a warning and turned into null.
 */
package unnamed

import android.util.Base64
import android.util.Log
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with Base64 text for the SDK's encrypted API fields and report fields.
 * The key (and IV, which defaults to the key) are cut or zero-padded to 16 bytes.
 * A missing key or text, or a text that does not decrypt, gives null.
 */
class AesDecryptor private constructor() {

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls still share one instance.
         */
        private val sInstance by lazy { AesDecryptor() }

        @JvmStatic
        fun getInstance(): AesDecryptor = sInstance
    }

    fun encrypt(key: String?, text: String?): String? {
        // An empty text is still encrypted, to one padding block; only decrypt turns an empty text
        // away.
        if (key.isNullOrEmpty() || text == null) return null
        return try {
            val cipher = cipherOf(Cipher.ENCRYPT_MODE, key, key)
            Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.w("AesDecryptor", "==AesDecryptor encrypt err==>${e.message}")
            null
        }
    }

    fun decrypt(key: String?, text: String?): String? = decrypt(key, key, text)

    fun decrypt(key: String?, iv: String?, text: String?): String? {
        if (key.isNullOrEmpty() || text.isNullOrEmpty()) return null
        return try {
            // An empty or null IV falls back to the key, the same pairing encrypt always uses.
            val cipher = cipherOf(Cipher.DECRYPT_MODE, key, if (iv.isNullOrEmpty()) key else iv)
            String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            Log.w("AesDecryptor", "==AesDecryptor decrypt err==>${e.message}")
            null
        }
    }

    private fun cipherOf(mode: Int, key: String, iv: String): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(bytes16(key), "AES"), IvParameterSpec(bytes16(iv)))
        return cipher
    }

    /**
     * Takes the UTF-8 bytes, cut or zero-filled to 16: a 5-byte key becomes those 5 bytes and 11
     * zeros, and a 20-byte key loses its last 4.
     */
    private fun bytes16(value: String): ByteArray = value.toByteArray(Charsets.UTF_8).copyOf(16)
}
