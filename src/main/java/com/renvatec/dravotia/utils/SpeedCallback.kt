/*
 * Judges a download speed test of one cn2Ip and reports the outcome as (passed, cn2Ip, speed). On
 * success it reads the downloaded byte count from the first element of resExtendData. It divides
 * that count by the time elapsed since startTime to get KB/s, then compares the result with
 * threshold. A failure that failFilter does not absorb is reported as (false, cn2Ip, 0).
 */
package com.renvatec.dravotia.utils

import com.qy.req.requester.listener.QyReqRequesterAllCallback

import unnamed.QyAccSdkHelper

class SpeedCallback(
    private val startTime: Long,
    private val cn2Ip: String,
    private val threshold: Int,
    private val callback: Function3<Boolean, String, Int, Unit>?,
    private val failFilter: (Int, String?) -> Boolean
) : QyReqRequesterAllCallback {

    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {

        QyAccSdkHelper.getInstance().logMessage("========cn2测速异常===err=>($httpCode)$errMsg")

        // When the filter returns true, the callback is not invoked at all; both branches return
        // false.
        if (failFilter.invoke(httpCode, errMsg)) {
            return false
        }
        // 当做失败处理
        callback?.invoke(false, cn2Ip, 0)
        return false
    }

    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {

        // Anything other than a non-empty list whose first element is an Int gives -1, which is
        // treated as a failure.
        val kb: Int = if (resExtendData is List<*> && resExtendData.isNotEmpty()) {
            if(resExtendData[0] is Int){
                //下载数据大小(b)
                resExtendData[0] as Int
            }else{
                //格式不正确
                -1
            }
        }else{
            //格式不正确
            -1
        }

        if (kb > 0) {

            //毫秒
            val t = System.currentTimeMillis() - startTime
            //KB/s
            val speed = (kb / 1024 / (t / 1000f)).toInt()

            QyAccSdkHelper.getInstance().logMessage("===cn2测速判断==cn2Ip:$cn2Ip==threshold:$threshold===>speed:$speed")

            // A speed exactly equal to threshold counts as a pass.
            if (speed>=threshold) {
                callback?.invoke(true,cn2Ip,speed)
            }else{
                callback?.invoke(false,cn2Ip,0)
            }

        }else{
            // 测下载速度失败
            callback?.invoke(false,cn2Ip,0)
        }
    }
}
