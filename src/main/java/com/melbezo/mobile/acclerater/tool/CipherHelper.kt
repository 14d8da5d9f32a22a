package com.melbezo.mobile.acclerater.tool

import unnamed.TripleDesCipher

/**
 * 与服务端约定的字符串加解密：3DES，密文为大写十六进制。
 */
class CipherHelper private constructor() {

    fun encrypt(key: String?, src: String?): String {
        if (src.isNullOrEmpty()) return ""
        val bytes = TripleDesCipher.instance.encrypt(key, src.toByteArray(Charsets.UTF_8)) ?: return ""
        return bytes.joinToString("") { "%02X".format(it) }
    }

    fun decode(key: String?, hex: String?): String {
        if (hex.isNullOrEmpty() || hex.length % 2 != 0) return ""
        val bytes = try {
            ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        } catch (e: NumberFormatException) {
            return ""
        }
        return TripleDesCipher.instance.decrypt(key, bytes)?.replace("\u0000", "") ?: ""
    }

    companion object {
        val instance: CipherHelper by lazy { CipherHelper() }
    }
}
