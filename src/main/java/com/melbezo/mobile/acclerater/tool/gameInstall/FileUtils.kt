/*
 * Copies a file or a directory tree to a target path. Directories are recreated with mkdirs, and
 * each regular file is streamed through a 1024-byte buffer. A source that is neither a directory
 * nor a file, such as a missing path, is skipped without error.
 */
package com.melbezo.mobile.acclerater.tool.gameInstall

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun copyRecursively(sourceLocation: File, targetLocation: File, callback: ((path: String) -> Unit)?) {
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs()
            }
            // listFiles returns null on an I/O error. In that case the target directory is still
            // created but stays empty.
            sourceLocation.listFiles()?.forEach {
                copyRecursively(it, File(targetLocation, it.name), callback)
            }

        } else if (sourceLocation.isFile) {

            val `in` = FileInputStream(sourceLocation)
            val out = FileOutputStream(targetLocation)

            // Copy the bits from input stream to output stream
            val buf = ByteArray(1024)
            var len: Int = 0
            while ((`in`.read(buf)).also { len = it } > 0) {
                out.write(buf, 0, len)
            }
            `in`.close()
            out.close()
            // This is reported only for regular files, never for directories, in the order
            // listFiles returned them.
            callback?.invoke(targetLocation.path)
        }
    }
}
