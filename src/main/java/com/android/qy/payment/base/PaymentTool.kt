/*
 * Checks that Google services are installed, runs callbacks now or after a delay on the main
 * looper, and prints SDK logs. The shared paymentConfig and isGlobalDebug decide whether printLog
 * writes to the console, and paymentConfig also supplies the listener that each log line is
 * forwarded to.
 */
package com.android.qy.payment.base

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper

object PaymentTool {

    /**===========checkInstalled====检查是否 安装 谷歌支付===========*/

    fun checkGoogleInstall(context: Context): Boolean {
        // 这个是三个 谷歌服务 相关的包名
        arrayOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending").let {
            for (str in it) {
                // All three packages must be present: the first missing one returns false.
                if (!checkPackInfo(context, str)) {
                    return false
                }
            }
        }
        return true
    }

    fun checkPackInfo(context: Context, packName: String?): Boolean {
        var packageInfo: PackageInfo? = null
        if (packName != null) {
            try {
                // A missing package makes getPackageInfo throw, which leaves packageInfo null, so
                // the result is false.
                packageInfo = context.packageManager.getPackageInfo(packName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return packageInfo != null
    }


    /*-=-=-=-=-=-=-=-=-=-工具-=-=-=-=-=-=-=-=-=-*/

    /**延时 操作, 没有正的延时 就立即执行 */
    fun delayExecute(context : Context, delayMill: Long?, callBack: () -> Unit) {
        try {
            printLog("==delayExecute==delayMill:${delayMill}")
            // A null delay becomes -1, so a null, zero or negative delay runs callBack at once on
            // the calling thread.
            val delayMillValue = delayMill ?: -1L;
            if (delayMillValue > 0L && context.mainLooper != null) {
                Handler(context.mainLooper).postDelayed({
                    callBack()
                }, delayMillValue)
            } else {
                printLog("==delayExecute==skip:${delayMill}")
                callBack()
            }
        } catch (e: Exception) {
            printLog("==delayExecute==err:${e.message}")
        }
    }

    /**
     * 调试日志 输出, 提醒 指导APP层 调试
     *
     * @param msg  需要输出的日志
     **/
    fun printLog(msg: String) {
        var logMsg = "===QyPaymentSdk=====>$msg"
        // 有配置时 以配置的 isDebug 为准, 否则 用全局调试开关
        val isDebugEnabled = if (paymentConfig != null) paymentConfig!!.isDebug!! else isGlobalDebug == true
        if (isDebugEnabled) {
            println(logMsg)
        }
        //回调到 主线程, 监听 支付信息
        Handler(Looper.getMainLooper()).post {
            paymentConfig?.onPayMsgCallback?.onPayMsgPrint(logMsg)
        }
    }

    /*-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-==*/


    /** 是否全局 开启调试 */
    var isGlobalDebug: Boolean? = false

    /** 支付的配置 */
    var paymentConfig: PaymentConfig? = null
}
