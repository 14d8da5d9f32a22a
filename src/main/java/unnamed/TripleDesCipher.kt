/*
 * Encrypts and decrypts bytes with Triple DES in ECB mode without padding, through the "BC"
 * provider, and one shared instance is created lazily. Both methods build the key with toKeyBytes
 * and return null for a null or blank key, or after printing the stack trace when any step throws.
 * decrypt returns everything it decrypts as UTF-8 text, so the zero bytes that encrypt added are
 * included.
 */
package unnamed

import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class TripleDesCipher {
    @JvmField
    val algorithm = "DESede"

    //密钥转成数组
    @Throws(Exception::class)
    fun toKeyBytes(keyStr: String): ByteArray {
        // The key is always 16 bytes: a shorter UTF-8 string is zero-filled at the end and a
        // longer one is cut, so a 10-byte string leaves bytes 10 to 15 as zero.
        val key = ByteArray(16)
        val strArr = keyStr.toByteArray(StandardCharsets.UTF_8)
        if (key.size > strArr.size) {
            System.arraycopy(
                strArr,
                0,
                key,
                0,
                strArr.size
            )
        } else {
            System.arraycopy(
                strArr,
                0,
                key,
                0,
                key.size
            )
        }
        return key
    }

    /**
     * 3DES加密
     */
    fun encrypt(
        key: String?,
        src0: ByteArray
    ): ByteArray? {
        var src = src0
        if (null == key || key.isBlank()) return null
        return try { //生成密钥
            if (0 != src.size % 8) {
                // NoPadding needs whole 8-byte blocks, so the input is rounded up: 13 bytes
                // becomes 13 / 8 * 8 + 8 = 16, with the last 3 bytes left zero.
                val tmp = ByteArray(src.size / 8 * 8 + 8)
                System.arraycopy(
                    src,
                    0,
                    tmp,
                    0,
                    src.size
                )
                src = tmp
            }
            val secretKey: SecretKey =
                SecretKeySpec(toKeyBytes(key), algorithm)
            //实例化负责加密/解密的Cipher工具类
            val cp = Cipher.getInstance(
                "$algorithm/ECB/NoPadding",
                "BC"
            )
            //初始化为加密模式
            cp.init(Cipher.ENCRYPT_MODE, secretKey)
            cp.doFinal(src)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 3DES解密
     */
    fun decrypt(
        key: String?,
        src: ByteArray?
    ): String? {
        if (null == key || key.isBlank()) return null
        return try { //生成密钥
            val secretKey: SecretKey =
                SecretKeySpec(toKeyBytes(key), algorithm)
            //实例化负责加密/解密的Cipher工具类
            val cp = Cipher.getInstance(
                "$algorithm/ECB/NoPadding",
                "BC"
            )
            //初始化为解密模式
            cp.init(Cipher.DECRYPT_MODE, secretKey)
            String(
                cp.doFinal(
                    src
                ), StandardCharsets.UTF_8
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first accesses share one object.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { TripleDesCipher() }
    }
}
