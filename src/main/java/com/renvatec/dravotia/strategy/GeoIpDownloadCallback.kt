/*
 * Handles the download of the geo IP library file and updates the strategy's useGeoIpDbFilePath
 * and useGeoIpDbFileFlag from the outcome. On success the bytes are written to a .tmp file named
 * after the expected MD5 and checked against that MD5. On a match the file is moved to a .db name,
 * which becomes the active path, with flag 2. On failure, a bad checksum or a missing file, flag 1
 * is set only when a current path already exists; otherwise the flag keeps its value.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.utils.QyMd5Util
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File
import java.io.FileOutputStream
import unnamed.QyAccSdkHelper

/**
 * geo(ip库文件)下载回调
 */
class GeoIpDownloadCallback(
    private val downloadDir: File,
    private val routeFile: UnifiedInitConfigBean.GlobalRouteFile,
    private val strategy: QyUnifiedProcessStrategy,
    private val oldFiles: List<File?>?
) : QyReqRequesterAllCallback {

    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        //当前路由库路径有效时才生效
        val routePath: String? = strategy.useGeoIpDbFilePath
        if (routePath != null && routePath.isNotBlank()) {
            strategy.useGeoIpDbFileFlag = 1
        }
        QyAccSdkHelper.getInstance()
            .logMessage("=====geoIp====download====err:($httpCode)" + errMsg)
        // Returns false after recording the flag and logging the error.
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
        val saveFileName = ".tmp"
        // For md5 "abc" in directory d the temp path is d/abc.tmp.
        val filePath: String = downloadDir.absolutePath + File.separator + routeFile.md5 + saveFileName
        try {
            // Only the second element of resExtendData is used as the file bytes; a list with
            // fewer than two elements, or a non-ByteArray there, writes nothing.
            val obj = if (resExtendData is List<*> && resExtendData.size > 1
            ) resExtendData[1]
            else null
            val inputByte: ByteArray? = obj as? ByteArray
            if (inputByte != null) {
                val fos = FileOutputStream(filePath)
                fos.write(inputByte, 0, inputByte.size)
                fos.close() // 关闭流
            }
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance()
                .logMessage("=====geoIp====download====ok=>saveFileErr:" + e.message)
        }
        // The file's existence is checked, not whether the write succeeded, so a .tmp file already
        // at that path is verified the same way.
        val savedFile = File(filePath)
        if (savedFile.exists()) {
            val fileMd5 = QyMd5Util.getInstance().fileMd5(filePath)
            // The checksum match ignores case, so upper- and lower-case hex digests compare equal.
            if (fileMd5 != null && fileMd5.equals(routeFile.md5, ignoreCase = true)) {
                //md5一致
                //先删除老文件
                val routePath: String? = strategy.useGeoIpDbFilePath
                if (routePath != null && routePath.isNotBlank()) {
                    // Only the first entry of oldFiles is deleted, and only when an active path is
                    // already set.
                    oldFiles?.get(0)?.delete()
                }
                //替换extName为.db
                strategy.useGeoIpDbFileFlag = 2
                // For example, d/abc.tmp becomes d/abc.db.
                strategy.useGeoIpDbFilePath =
                    filePath.replace(saveFileName, ".db")
                //重命名
                // The path is switched before the rename, so useGeoIpDbFilePath points at the
                // ".db" name whether or not renameTo succeeds.
                savedFile.renameTo(File(strategy.useGeoIpDbFilePath!!))
            } else {
                //md5不一致，保持原路由库生效
                //如果当前路由库存在才有效
                val routePath: String? = strategy.useGeoIpDbFilePath
                // Without an active path the flag is left unchanged.
                if (routePath != null && routePath.isNotBlank()) {
                    strategy.useGeoIpDbFileFlag = 1
                }
            }
            QyAccSdkHelper.getInstance()
                .logMessage(
                    "=====geoIp====download====ok=>saveFilePath:" + filePath +
                            ",downFileMd5:" + fileMd5 + ",useGeoIpDbFilePath:" + strategy.useGeoIpDbFilePath
                )
        } else {
            //如果当前路由库存在才有效
            val routePath: String? = strategy.useGeoIpDbFilePath
            if (routePath != null && routePath.isNotBlank()) strategy.useGeoIpDbFileFlag =
                1
            QyAccSdkHelper.getInstance()
                .logMessage(
                    "=====geoIp====download====err=>saveFilePath:" + filePath +
                            ",useGeoIpDbFilePath:" + strategy.useGeoIpDbFilePath
                )
        }
    }
}
