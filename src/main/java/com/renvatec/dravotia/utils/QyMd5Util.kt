/*
 * Computes MD5 digests of byte arrays or files and renders them as lowercase hex. One lazily
 * created instance is reached through getInstance() from Java or through instance from Kotlin.
 */
package com.renvatec.dravotia.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * MD5 摘要工具: 字节数组或文件的 MD5, 以32位小写十六进制字符串返回
 */
class QyMd5Util private constructor() {

    companion object {
        private val sInstance by lazy { QyMd5Util() }

        @JvmStatic
        fun getInstance(): QyMd5Util = sInstance

        val instance: QyMd5Util
            /**
             * Renamed for Java because this getter would otherwise compile to getInstance() and
             * clash with the function above.
             */
            @JvmName("instanceOf") get() = sInstance
    }

    /** 字节数组的MD5, null 时返回 null */
    fun md5Hex(data: ByteArray?): String? {
        if (data == null) return null
        return toHex(MessageDigest.getInstance("MD5").digest(data))
    }

    /** 文件的MD5, 文件不存在或读取失败时返回 null */
    fun fileMd5(filePath: String?): String? {
        // A null path returns null before any File is made. The isFile check below also rejects
        // directories and missing paths.
        val file = File(filePath ?: return null)
        if (!file.isFile) return null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val len = input.read(buffer)
                    if (len < 0) break
                    digest.update(buffer, 0, len)
                }
            }
            toHex(digest.digest())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        // Masking with 0xff turns negative bytes into 0..255, so -1 becomes "ff". The 16 digest
        // bytes give 32 characters.
        for (b in bytes) sb.append(String.format("%02x", b.toInt() and 0xff))
        return sb.toString()
    }
}
