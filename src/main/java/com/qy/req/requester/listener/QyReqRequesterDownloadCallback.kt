/*
 * Adds download progress and cancellation hooks to the callback that already reports success and
 * failure, so one object receives a download's whole outcome.
 */
package com.qy.req.requester.listener

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    文件下载进度回调
 */
interface QyReqRequesterDownloadCallback : QyReqRequesterAllCallback {

    /**
     * downloadUrlStr and reqFlagParam default to null when omitted.
     */
    fun onDownloadProgress(downloadProgress:Double,
                           curDownloadLength:Long,
                           fileTotalLength:Long,
                           startDownloadLength:Long,
                           downloadUrlStr: String? = null,
                           reqFlagParam: Any? = null)

    /**
     * Takes the same arguments as onDownloadProgress.
     */
    fun onDownloadCancelled(downloadProgress:Double,
                            curDownloadLength:Long,
                            fileTotalLength:Long,
                            startDownloadLength:Long,
                            downloadUrlStr: String? = null,
                            reqFlagParam: Any? = null)
}
