/*
 * Keeps a GeoIP database file on disk for the app, sourced from a bundled asset (local) or a
 * downloaded file (remote), each in its own folder under the app files directory. Both paths write
 * a temporary input file and pass it to restoreGeoIpDb. That method reverses a per-byte shift,
 * writes a password-protected 7z archive, extracts the .mmdb entry and renames it to the md5 name.
 * The remote path also writes an empty marker file beside the database once restoring succeeds.
 * getUserGeoIpDbFile prefers a remote database with its marker, then any local database. The plain
 * flags localRunning and remoteRunning stop a second run of the same path from starting while one
 * is active.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.qy.req.requester.listener.QyReqRequesterDownloadCallback
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import net.sf.sevenzipjbinding.ExtractAskMode
import net.sf.sevenzipjbinding.ExtractOperationResult
import net.sf.sevenzipjbinding.IArchiveExtractCallback
import net.sf.sevenzipjbinding.IArchiveOpenCallback
import net.sf.sevenzipjbinding.ICryptoGetTextPassword
import net.sf.sevenzipjbinding.IInArchive
import net.sf.sevenzipjbinding.ISequentialOutStream
import net.sf.sevenzipjbinding.PropID
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.SevenZipException
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream

/**
 * GeoIp 管理类
 */
class GeoIpManager {
    companion object {
        /**
         * One shared instance, created on first getInstance call under a lock, so the running
         * flags and downloadUrl are shared by every caller.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GeoIpManager() }

        fun getInstance(): GeoIpManager {
            return lazyInstance.value
        }
    }

    /**
     * Both cache folders sit under filesDir/geoIp/; isRemotePath relies on the remote folder name
     * appearing in a path.
     */
    private val localFolderName = "local"
    private val remoteFolderName = "remote"
    private val filePrefix = "geoIp"
    private val dbSuffix = ".mmdb"
    /**
     * An empty file with this suffix and the md5 name marks a remote database whose restore
     * finished; getUserGeoIpDbFile trusts a remote .mmdb only when a marker is also present.
     */
    private val doneMarkerSuffix = ".dlok"
    private val archiveSuffix = ".7z"

    /**
     * 请求过本地
     */
    private var localRequested = false

    /**
     * 执行本地中
     */
    private var localRunning = false

    /**
     * 执行远程中
     */
    private var remoteRunning = false

    /**
     * 下载链接
     */
    private var downloadUrl: String? = null

    /**
     * 环境 url
     */
    var baseUrl: String? = null

    /**
     * geoIp url
     */
    var extraInfoPath: String? = null

    /**
     * Builds filesDir/geoIp/<childFolder> without creating it. Returns null when the accelerator
     * instance, its application or the files directory path is unavailable, and each caller stops
     * on null.
     */
    private fun getCacheFolder(childFolder: String): File? {
        var cachePath = QyAccelerator.getInstanceOrNull()?.qyApplication?.filesDir?.absolutePath
        if (cachePath.isNullOrBlank()) return null
        cachePath += File.separator + filePrefix + File.separator + childFolder

        return File(cachePath)
    }

    /**
     * Passed to 7-Zip by both callbacks below when the restored archive asks for a password.
     */
    private val archivePassword = "82w1v3jkmy4274pn79xvvq5egb943pl0nn"

    /**
     * 执行远程 geo_ip 下载逻辑
     */
    fun execRemoteGeoIp(existingGeoIpFileInfo: UnifiedInitConfigBean.GlobalRouteFile?) {
        // Every exit below, including the download callbacks, must reset remoteRunning, or later
        // calls are rejected for the life of the process.
        if (remoteRunning) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)execRemoteGeoIpLogic is running")
            return
        }

        remoteRunning = true

        val geoIpCacheRemoteFolder = getCacheFolder(remoteFolderName)
        if (geoIpCacheRemoteFolder == null) {
            remoteRunning = false
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)geoIpCacheFolder is null")
            return
        }
        // mkdirs can fail silently, so the isDirectory check that follows is what actually guards
        // the rest.
        if (!geoIpCacheRemoteFolder.exists()) geoIpCacheRemoteFolder.mkdirs()
        if (!geoIpCacheRemoteFolder.isDirectory) {
            remoteRunning = false
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)geoIpCacheFolder is not directory")
            return
        }

        // Runs with either the caller's file info or the fetched info. Needs both md5 and url; the
        // md5 names the database, the marker and the temp file.
        val execLogic: (geoIpFileInfo: UnifiedInitConfigBean.GlobalRouteFile?) -> Unit = {
            if (it?.md5.isNullOrBlank() || it?.url.isNullOrBlank()) {
                remoteRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)checkLoadGeoIpDownloadInfo is empty")
            } else {
                val dbFile = File(geoIpCacheRemoteFolder, it?.md5 + dbSuffix)
                val doneFile = File(geoIpCacheRemoteFolder, it?.md5 + doneMarkerSuffix)
                // If the database and its marker for this md5 both exist, no download is made.
                if (dbFile.exists() && doneFile.exists()) {
                    remoteRunning = false
                    QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)${it?.md5}$dbSuffix already exists")
                } else {
                    val downloadTmpFile = File(geoIpCacheRemoteFolder, "tmp" + it?.md5)

                    // Clears the remote folder, including older databases and markers, but keeps
                    // the temp file for this md5 if one is already there.
                    geoIpCacheRemoteFolder.listFiles()?.forEach { existsFile ->
                        if (downloadTmpFile.absolutePath != existsFile.absolutePath && existsFile.exists()) {
                            existsFile.delete()
                        }
                    }

                    // Stored in the field so cancelDownload can name the same download later.
                    downloadUrl = it?.url

                    QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)start geoIp download, url:$downloadUrl；downloadTmpFile:${downloadTmpFile.absolutePath}")
                    QyReqRequester.getInstance().execReqApiRequest(downloadUrl!!, QyReqRequester.ReqNetType.Download, null, null, null, downloadTmpFile.absolutePath, null, null, null, null, null, null, null, null, false, null, null, object : QyReqRequesterDownloadCallback {
                        override fun onDownloadProgress(downloadProgress: Double, curDownloadLength: Long, fileTotalLength: Long, startDownloadLength: Long, downloadUrlStr: String?, reqFlagParam: Any?) {
                            // Logs only near the start (≤1) or end (≥99) of the progress value, to
                            // limit log volume.
                            if (downloadProgress <= 1 || downloadProgress >= 99) {
                                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)onDownloadProgress:$downloadProgress====>$curDownloadLength====>$fileTotalLength====>$startDownloadLength====>$downloadUrlStr")
                            }
                        }

                        override fun onDownloadCancelled(downloadProgress: Double, curDownloadLength: Long, fileTotalLength: Long, startDownloadLength: Long, downloadUrlStr: String?, reqFlagParam: Any?) {
                            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)onDownloadCancelled:$downloadProgress====>$curDownloadLength====>$fileTotalLength====>$startDownloadLength====>$downloadUrlStr")
                        }

                        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                            // The third element of resExtendData, when it is a list of more than
                            // two items, is read as a cancelled flag. A call that was cancelled
                            // still lands here, and in that case no restore runs.
                            val isGeoIpDownloadCancelled = if (resExtendData is List<*> && resExtendData.size > 2) resExtendData[2] as Boolean? else null
                            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)onDownloadSuccess:$data==>isGeoIpDownloadCancelled:$isGeoIpDownloadCancelled")
                            if (true == isGeoIpDownloadCancelled) {
                                remoteRunning = false
                                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)onDownloadSuccess====>GeoIpDownload is cancelled")
                            } else {
                                // The marker is created only when restore returns a file, so a
                                // failed restore leaves no marker and the next call downloads
                                // again.
                                restoreGeoIpDb(downloadTmpFile, geoIpCacheRemoteFolder, it?.md5) { result ->
                                    if (result != null && !doneFile.exists()) doneFile.createNewFile()

                                    remoteRunning = false
                                    QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)execRemoteGeoIpLogic finish:${result != null}")
                                }
                            }
                        }

                        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                            remoteRunning = false
                            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)onDownloadFailure:$errMsg")
                            return true
                        }
                    })
                }
            }
        }

        // Given info skips the info request. Otherwise the fetched result, null on failure, goes
        // through the same checks.
        if (existingGeoIpFileInfo != null) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Remote)use existingGeoIpFileInfo")
            execLogic(existingGeoIpFileInfo)
        } else {
            requestGeoIpInfo {
                execLogic(it)
            }
        }
    }

    /**
     * 还原 geo_ip 文件为 db 格式文件
     */
    private fun restoreGeoIpDb(handleFile: File?, targetFolder: File?, targetName: String?, callBack: (File?) -> Unit) {
        // Each rejection reports null through the callback so callers can reset their running
        // flags. On these early exits the input file is not deleted.
        if (handleFile == null || !handleFile.exists()) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>handleFile:${handleFile?.absolutePath} is not exists")
            callBack(null)
            return
        } else if (targetFolder == null) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>targetFolder is null")
            callBack(null)
            return
        } else if (targetName.isNullOrBlank()) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>targetName is empty")
            callBack(null)
            return
        }

        // The whole input is read into memory below. It is refused when larger than the current
        // free heap; a non-positive reading skips the check.
        val freeMemory = Runtime.getRuntime().freeMemory()
        if (freeMemory > 0 && handleFile.length() > freeMemory) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>handleFileSize:${handleFile.length()} size is larger than curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${freeMemory}")
            callBack(null)
            return
        }

        if (!targetFolder.exists()) targetFolder.mkdirs()

        QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>handleGeoIpFileToDbFile start:${handleFile.absolutePath}")

        // Built as "restored" + md5 + ".7z" in the target folder, and any leftover copy from an
        // earlier run is removed first.
        val targetRestoredFile = File(targetFolder, "restored" + targetName + archiveSuffix)
        if (targetRestoredFile.exists()) targetRestoredFile.delete()

        // The whole file is read into memory, which is why free heap is checked above. An empty
        // or unreadable file is deleted and reported through the callback as null.
        val geoIpContent = try { handleFile.readBytes() } catch (e: Exception) { null }
        if (geoIpContent == null || geoIpContent.isEmpty()) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>handleFile:${handleFile.absolutePath} is empty or unreadable")
            if (handleFile.exists()) handleFile.delete()
            callBack(null)
            return
        }
        // The first byte is kept as is, and each later byte has the first byte subtracted,
        // wrapping to 8 bits. With first byte 0x05, 0x3C becomes 0x37 and 0x02 becomes 0xFD.
        val firstByte = geoIpContent[0]
        val targetRestoredFileContent = geoIpContent.copyOf()
        geoIpContent.forEachIndexed { index, byte ->
            targetRestoredFileContent[index] = if (index == 0) byte else (byte - firstByte).toByte()
        }
        targetRestoredFile.outputStream().use { fileOutputStream ->
            fileOutputStream.write(targetRestoredFileContent)
        }

        QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>handleGeoIpFileToDbFile restored success:${targetRestoredFile.absolutePath}")

        // Checked again after writing, because the restored bytes are now held by the archive
        // reader.
        val freeMemoryForDb = Runtime.getRuntime().freeMemory()
        if (freeMemoryForDb > 0 && targetRestoredFile.length() > freeMemoryForDb) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>targetRestoredFileSize:${targetRestoredFile.length()} size is larger than curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${freeMemoryForDb}")
            callBack(null)
            return
        }

        var inArchive: IInArchive? = null
        var randomAccessFile: RandomAccessFileInStream? = null
        try {
            randomAccessFile = RandomAccessFileInStream(RandomAccessFile(targetRestoredFile, "r"))
            // A null format asks the 7-Zip binding to detect the archive type. OpenCallback
            // supplies the password if the headers are encrypted.
            inArchive = SevenZip.openInArchive(null, randomAccessFile, OpenCallback())

            // A null index array extracts every item, and false means real extraction rather than
            // a test. Files go into targetFolder through ExtractCallback.
            inArchive.extract(null, false, ExtractCallback(inArchive, targetFolder))

            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z finish:${inArchive.numberOfItems}")

            // Takes the first .mmdb in the folder. Both callers emptied the folder beforehand, so
            // this is normally the file just extracted.
            val geoIpDbFile = targetFolder.listFiles()?.find { it.name.endsWith(dbSuffix) }
            if (geoIpDbFile != null && geoIpDbFile.exists()) {
                // Renamed to md5 + ".mmdb", the name execRemoteGeoIp and execLocalGeoIp test to
                // decide whether work is needed.
                geoIpDbFile.renameTo(File(targetFolder, targetName + dbSuffix))
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z geoIpDbFile:${geoIpDbFile.absolutePath}")

                callBack(geoIpDbFile)
            } else {
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z geoIpDbFile is null")

                callBack(null)
            }
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z err ${e.message}")

            callBack(null)
        } finally {
            inArchive?.close()
            randomAccessFile?.close()

            if (targetRestoredFile.exists()) targetRestoredFile.delete()

            if (handleFile.exists()) handleFile.delete()
        }
    }

    /**
     * 请求 GeoIp 下载信息
     */
    private fun requestGeoIpInfo(callBack: (geoIpInfo: UnifiedInitConfigBean.GlobalRouteFile?) -> Unit) {
        // The URL is baseUrl, or the configured server base when baseUrl is null, plus
        // extraInfoPath or its default path. The body is parsed as GlobalRouteFile JSON, and a
        // failed request passes null to the callback.
        QyReqRequester.getInstance().execReqApiRequest((baseUrl ?: QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase) + (extraInfoPath ?: "/api/common_bll/v1/extra/info"), QyReqRequester.ReqNetType.GetByNormal, null, null, null, null, null, null, null, null, null, null, null, null, false, null, null, object : QyReqRequesterAllCallback {
            override fun onSuccess(docRes: String?, reqFlagParam: Any?, resExtendData: Any?) {
                callBack(JsonUtils.fromJson(docRes, UnifiedInitConfigBean.GlobalRouteFile::class.java))
            }

            override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                callBack(null)
                return false
            }
        })
    }

    /**
     * 取消下载
     */
    fun cancelDownload() {
        // Uses the URL of the latest download started; before any remote download it is null.
        QyReqRequester.getInstance().execReqDownloadCancel(downloadUrl)
    }

    /**
     * 是否为远程 path
     */
    fun isRemotePath(usedGeoIpPath: String?): Boolean {
        // True when "remote" appears anywhere in the path; a null path gives false.
        return usedGeoIpPath?.contains(remoteFolderName) ?: false
    }

    /**
     * 执行本地 geo_ip 逻辑
     */
    fun execLocalGeoIp() {
        // Set before the running check, so isLocalRequested is true even when this call is
        // rejected.
        localRequested = true

        if (localRunning) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)execLocalGeoIpLogic is running")
            return
        }

        localRunning = true

        var assetInputStream: InputStream? = null
        var targetFileOutputStream: FileOutputStream? = null
        try {
            // Lists the root of the app's assets; no assets at all ends the local path.
            val assetFileList = QyAccelerator.getInstanceOrNull()?.qyApplication?.assets?.list("")
            if (assetFileList.isNullOrEmpty()) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)assetFileList is empty")
                return
            }

            // The prefix match ignores case, but substringAfter below is case-sensitive. A name
            // such as "GEOIPabc" passes here and keeps its whole name as the md5.
            val geoIpDbAssetFileList = assetFileList.filter { it.startsWith(filePrefix, true) }
            if (geoIpDbAssetFileList.isEmpty()) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)geoIpDbAssetFileList is empty")
                return
            }

            var curAssetGeoIpDbFileMd5: String? = null
            // The suffix after the prefix is taken as the md5, and the last non-blank one wins.
            // "geoIpabc123" gives "abc123".
            geoIpDbAssetFileList.forEach {
                val md5 = it.substringAfter(filePrefix)
                if (md5.isNotBlank()) curAssetGeoIpDbFileMd5 = md5
            }

            if (curAssetGeoIpDbFileMd5.isNullOrBlank()) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)curAssetGeoIpDbFileMd5 is empty")
                return
            }

            val geoIpCacheFolder = getCacheFolder(localFolderName)
            if (geoIpCacheFolder == null) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)geoIpCacheFolder is null")
                return
            }
            if (!geoIpCacheFolder.exists()) geoIpCacheFolder.mkdirs()
            if (!geoIpCacheFolder.isDirectory) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)geoIpCacheFolder is not directory")
                return
            }

            val targetFileName = curAssetGeoIpDbFileMd5 + dbSuffix
            val targetFile = File(geoIpCacheFolder, targetFileName)
            // If a database named for this md5 already exists, the copy and restore are skipped.
            if (targetFile.exists()) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)$targetFileName already exists")
                return
            }

            val geoIpDbAssetFileName = filePrefix + curAssetGeoIpDbFileMd5
            val geoIpDbAssetFileSize = File(geoIpDbAssetFileName).length()
            // Same free-heap guard as in restoreGeoIpDb, applied to the size read for the asset
            // name.
            val freeMemory = Runtime.getRuntime().freeMemory()
            if (freeMemory > 0 && geoIpDbAssetFileSize > freeMemory) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)assetGeoIpDbFileSize:${geoIpDbAssetFileSize} size is larger than curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${freeMemory}")
                return
            }

            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)start assetGeoIp copy, name:$geoIpDbAssetFileName")

            // Empties the local folder so only the new database remains after restore.
            geoIpCacheFolder.listFiles()?.forEach {
                if (it.exists()) it.delete()
            }

            assetInputStream = QyAccelerator.getInstanceOrNull()?.qyApplication?.assets?.open(geoIpDbAssetFileName)
            if (assetInputStream == null) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)assetGeoIpDbFileIs is null")
                return
            }

            // The asset is streamed into tmp+md5, and that file becomes restoreGeoIpDb's input,
            // which deletes it when done.
            val targetTmpFile = File(geoIpCacheFolder, "tmp" + curAssetGeoIpDbFileMd5)
            if (targetTmpFile.exists()) targetTmpFile.delete()
            targetFileOutputStream = FileOutputStream(targetTmpFile)
            assetInputStream.copyTo(targetFileOutputStream)

            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)assetGeoIp copy success, path:${targetTmpFile.absolutePath}")

            // Runs synchronously, so the callback runs before the finally block below.
            restoreGeoIpDb(targetTmpFile, geoIpCacheFolder, curAssetGeoIpDbFileMd5) {
                localRunning = false
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)execLocalGeoIpLogic finish:${it != null}")
            }
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>(Local)execLocalGeoIpLogic error:${e.message}")
        } finally {
            // Reset on every path, including exceptions, so a failed copy does not block later
            // calls. The streams are closed only after the restore above has finished.
            localRunning = false
            assetInputStream?.close()
            targetFileOutputStream?.close()
        }
    }

    /**
     * 获取用户的 geoIp db 文件
     */
    fun getUserGeoIpDbFile(): File? {
        // The remote database wins only when a .mmdb and a marker are both present. Each is found
        // by suffix alone, so their md5 names are not compared.
        val geoIpCacheRemoteFolder = getCacheFolder(remoteFolderName)
        if (geoIpCacheRemoteFolder == null) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>geoIpCacheRemoteFolder is null")
            return null
        }

        val remoteGeoIpDbFile = geoIpCacheRemoteFolder.listFiles()?.find { it.name.endsWith(dbSuffix) }
        val remoteGeoIpDoneFile = geoIpCacheRemoteFolder.listFiles()?.find { it.name.endsWith(doneMarkerSuffix) }
        if (remoteGeoIpDoneFile != null && remoteGeoIpDoneFile.exists() && remoteGeoIpDbFile != null && remoteGeoIpDbFile.exists()) {
            return remoteGeoIpDbFile
        }

        // The local fallback needs no marker; any .mmdb in the local folder is returned.
        val geoIpCacheLocalFolder = getCacheFolder(localFolderName)
        if (geoIpCacheLocalFolder == null) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>geoIpCacheLocalFolder is null")
            return null
        } else {
            val localGeoIpDbFile = geoIpCacheLocalFolder.listFiles()?.find { it.name.endsWith(dbSuffix) }
            if (localGeoIpDbFile != null && localGeoIpDbFile.exists()) return localGeoIpDbFile
        }

        QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>getUserGeoIpDbFile is null")
        return null
    }

    /**
     * 是否请求过本地
     */
    fun isLocalRequested() = localRequested

    /**
     * Used only while opening the archive. Progress is ignored, and the password is returned for
     * encrypted headers.
     */
    private inner class OpenCallback : IArchiveOpenCallback, ICryptoGetTextPassword {
        override fun setTotal(files: Long?, bytes: Long?) {}

        override fun setCompleted(files: Long?, bytes: Long?) {}

        override fun cryptoGetTextPassword(): String {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z cryptoGetTextPassword2")

            return archivePassword
        }
    }

    /**
     * Receives each archive entry during extract. Each file entry gets its own output stream, held
     * in outputStream until the entry's result arrives.
     */
    private inner class ExtractCallback(// 需要解压缩的文件对象
        private val inArchive: IInArchive, private val dstDir: File
    ) : IArchiveExtractCallback, ICryptoGetTextPassword {
        private var outputStream: OutputStream? = null
        /**
         * Set by setTotal and used by setCompleted to turn bytes into a percentage.
         */
        private var totalBytes: Long = 0

        override fun cryptoGetTextPassword(): String {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z cryptoGetTextPassword")
            return archivePassword // 返回解压密码
        }

        /**
         * Resolves the entry path inside dstDir, creates folders or an empty file, and returns a
         * stream that writes chunks to the current file. Errors while creating files are printed,
         * and extraction goes on.
         */
        @Throws(SevenZipException::class)
        override fun getStream(index: Int, extractAskMode: ExtractAskMode?): ISequentialOutStream {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z getStream index:$index extractAskMode:$extractAskMode")
            // 创建文件夹或文件
            var isFolder = inArchive.getProperty(index, PropID.IS_FOLDER) as Boolean
            val outputFile: File?
            try {
                outputFile = File(dstDir.path, inArchive.getStringProperty(index, PropID.PATH))
                // Any entry whose resolved path falls outside dstDir, such as "../x.mmdb", gets a
                // null stream, so its data is read but dropped.
                if (!isInsideDir(dstDir, outputFile)) {
                    outputStream = null
                    QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z skip entry outside target folder index:$index")
                } else if (isFolder) {
                    outputFile.mkdir()
                } else {
                    // Creates missing parent folders so entries in subfolders can be written.
                    val dir: File? = outputFile.parent?.let { File(it) }
                    if (dir != null && !dir.isDirectory) {
                        dir.mkdirs()
                    }
                    outputFile.createNewFile()
                    outputStream = FileOutputStream(outputFile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The library calls this for each data chunk. Returning the full size means the chunk
            // counts as consumed even when it was discarded.
            return ISequentialOutStream { data -> writeChunk(isFolder, data) }
        }

        /**
         * Compares canonical paths so ".." and links are resolved first. Appending the separator
         * stops dir /a/b from accepting /a/bc/x.
         */
        private fun isInsideDir(dir: File, file: File): Boolean {
            val dirPath = dir.canonicalPath
            val filePath = file.canonicalPath
            return filePath == dirPath || filePath.startsWith(dirPath + File.separator)
        }

        /**
         * Folder entries and skipped entries write nothing. Write errors are printed, and the
         * chunk is still reported as consumed.
         */
        private fun writeChunk(isFolder: Boolean, data: ByteArray): Int {
            if (!isFolder) {
                try {
                    outputStream?.write(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return data.size
        }

        override fun prepareOperation(extractAskMode: ExtractAskMode?) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z prepareOperation extractAskMode:$extractAskMode")
        }

        /**
         * Percentage of totalBytes, e.g. 50 of 200 gives 25. Only values ≤1 or ≥99 are logged.
         */
        override fun setCompleted(complete: Long) {
            val progress = ((complete.toDouble() / totalBytes.toDouble()) * 100.toDouble()).toInt()
            if (progress <= 1 || progress >= 99) {
                QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z progress:$progress")
            }
        }

        /**
         * The current entry's stream is closed only when the entry reports OK.
         */
        override fun setOperationResult(extractOperationResult: ExtractOperationResult?) {
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z setOperationResult extractOperationResult:$extractOperationResult")
            if (ExtractOperationResult.OK == extractOperationResult) {
                try {
                    outputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * The library calls this before progress updates, giving the total bytes to extract.
         */
        override fun setTotal(total: Long) {
            totalBytes = total
            QyAccSdkHelper.getInstance().logMessage("=====QyGeoIp====>7z total:$total")
        }
    }
}
