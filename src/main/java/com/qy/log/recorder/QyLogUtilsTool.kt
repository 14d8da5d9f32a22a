/*
 * Collects helper routines for a log-recording feature: device, memory, system-property and
 * signing-certificate reports, hex conversion, dp-to-pixel sizing, a multipart HTTP upload on a
 * shared thread pool, and toast and dialog helpers. It also holds a draggable floating button with
 * three expanding sub-buttons and a spinning loading indicator. Callers reach these routines
 * through the lazily created singleton from getInstance, which also owns the thread pool and the
 * single loading-dialog reference. doUpload checks its bytes on the calling thread, then builds
 * and sends the request on a pool thread and reports through its callback from that thread. The
 * floating button and loading view size themselves with dip2px and keep their own animation state.
 */
package com.qy.log.recorder

import com.melbezo.mobile.acclerater.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Instance state is the upload pool, created on first use, and the most recent loading dialog.
 * getInstance hands out one shared object, so every caller that uses it also shares that pool and
 * that dialog reference.
 */
class QyLogUtilsTool {

    companion object {
        private var mInstance: QyLogUtilsTool? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): QyLogUtilsTool {
            if (mInstance == null)
                mInstance = QyLogUtilsTool()

            return mInstance!!
        }
    }

    /**
     * Stays null until getThreadPool first runs. After that the same executor is reused for every
     * upload.
     */
    private var threadPool: ExecutorService? = null
    /**
     * Holds only the dialog most recently created by showLoadingDialog. dismissLoadingDialog acts
     * on this one reference.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Reads the running app processes from ActivityManager. Returns null when the context is null,
     * when the service is not an ActivityManager, or when the lookup throws. isRunningProcessTask
     * is the only caller.
     */
    private fun getCurRunningTaskList(context: Context?): MutableList<ActivityManager.RunningAppProcessInfo>? {
        return try {
            (context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Hashes the bytes with the named MessageDigest algorithm and writes each digest byte as two
     * uppercase hex digits plus a colon. For example, digest bytes 0x0A and 0xFF build "0A:FF:",
     * and the trailing colon is then dropped to give "0A:FF". Any exception, including an unknown
     * algorithm name, returns null.
     */
    private fun getFingerprint(byteAry: ByteArray, type: String): String? {
        return try {
            val sb = StringBuilder()
            for (b: Byte in MessageDigest.getInstance(type).digest(byteAry)) {
                sb.append(String.format("%02X:", b))
            }
            // A digest is never empty, so a trailing colon is always there to remove.
            sb.deleteCharAt(sb.length - 1).toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 so that the truncating toInt rounds to the
     * nearest pixel. At density 2.75, 110 dp gives 302.5 + 0.5 = 303 px. With no context, the dp
     * value is returned truncated, as if the density were 1.
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        if (context == null) {
            return dpValue.toInt()
        }

        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Acts only on the dialog stored by showLoadingDialog. The reference is not cleared, so a
     * second call dismisses the same dialog again.
     */
    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * http上传数据
     *
     * @param isShowLog     是否需要打印日志
     * @param urlString     网络请求路径
     * @param fileName      上传的文件名称
     * @param fileByteAry   上传的文件字节数组数据，可以是zip压缩文件类型
     * @param headerMap     header参数
     * @param paramMap      params参数
     * @param resultCallback 上传的文件数据结果回调
     */
    fun doUpload(
        isShowLog: Boolean,
        urlString: String,
        fileName: String,
        fileByteAry: ByteArray?,
        headerMap: MutableMap<String, String>? = null,
        paramMap: MutableMap<String, String>? = null,
        resultCallback: ((logBool: Boolean, logCode: Int, logMsg: String) -> Unit)? = null
    ) {
        if (isShowLog) {
            println("=======QyLogRecorder==doUpload===>请求Url:$urlString===请求数据:$fileName,fileByteAry length:${fileByteAry?.size ?: -1},paramMap size:${paramMap?.size ?: -1},paramMap:${paramMap}")
        }

        try {
            // Null or empty bytes are rejected before anything is queued. In that case the
            // callback runs synchronously on the caller's thread with false and code -1.
            if (null == fileByteAry || fileByteAry.isEmpty()) {
                if (isShowLog) {
                    println("=======QyLogRecorder==doUpload===>upload fileByteAry is empty!")
                }
                resultCallback?.invoke(false, -1, "upload fileByteAry is empty!")
                return
            }

            // Building, sending and reading all happen on a pool thread, so the callbacks inside
            // also run there. If the pool rejects the task (10 threads busy and 10 tasks queued),
            // the outer catch takes the exception and no callback is invoked.
            getThreadPool()
                .execute {
                    var conn: HttpURLConnection? = null
                    // Remains -1 until the response code has been read. So exceptions while
                    // connecting or writing report -1, and exceptions while reading the body
                    // report the real HTTP code.
                    var failCode = -1
                    try {
                        // The boundary is "----WebKitFormBoundary" followed by the current
                        // millisecond count. It delimits every part below and must match the one
                        // declared in the Content-Type header.
                        val boundary = String.format(
                            "----WebKitFormBoundary%s",
                            System.currentTimeMillis().toString()
                        )
                        conn = (URL(urlString).openConnection() as HttpURLConnection)
                        conn.requestMethod = "POST"
                        conn.doOutput = true
                        conn.doInput = true
                        conn.useCaches = false
                        conn.setRequestProperty("connection", "Keep-Alive")
                        conn.setRequestProperty("Charsert", "UTF-8")
                        conn.setRequestProperty(
                            "Content-Type",
                            "multipart/form-data; boundary=$boundary"
                        )

                        // Caller headers are applied after the defaults, and setRequestProperty
                        // replaces an earlier value. So a headerMap entry for Content-Type would
                        // override the multipart type set above. Entries with an empty key or an
                        // empty value are skipped.
                        if (headerMap?.isNotEmpty() == true) {
                            for (key: String in headerMap.keys) {
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(headerMap[key])) {
                                    conn.setRequestProperty(key, headerMap[key])
                                }
                            }
                        }

                        // Opening the output stream starts the request, so all request properties
                        // must be set before this line.
                        val outStream = DataOutputStream(conn.getOutputStream())
                        val boundaryByteAry = "--$boundary\r\n".toByteArray(Charsets.UTF_8)
                        // Each parameter becomes its own part. For key a and value 1, the code
                        // writes "--boundary\r\n" and then "Content-Disposition: form-data;
                        // name=\"a\"\r\n\r\n1\r\n". Keys and values are inserted as they are, with
                        // no escaping.
                        if (paramMap?.isNotEmpty() == true) {
                            for (entry: Map.Entry<String, String> in paramMap.entries) {
                                val strBuilder =
                                    String.format(
                                        "Content-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
                                        entry.key,
                                        entry.value
                                    )
                                outStream.write(boundaryByteAry)
                                outStream.write(strBuilder.toByteArray(Charsets.UTF_8))
                            }
                        }

                        // The file part always uses the field name "file" and the caller's
                        // fileName, and declares the bytes as application/octet-stream.
                        val fileHeader = StringBuilder()
                            .append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data;name=\"file\";filename=\"$fileName\"\r\n")
                            .append("Content-Type:application/octet-stream\r\n\r\n")
                            .toString()
                        outStream.write(fileHeader.toByteArray(Charsets.UTF_8))
                        outStream.write(fileByteAry)
                        // This CRLF ends the file data and begins the closing delimiter.
                        outStream.write("\r\n".toByteArray(Charsets.UTF_8))

                        // The boundary with a trailing "--" is the closing delimiter that marks
                        // the end of the multipart body.
                        val endData =
                            ("--$boundary--\r\n").toByteArray(
                                Charsets.UTF_8
                            )
                        outStream.write(endData)
                        outStream.flush()
                        outStream.close()
                        // Reading the response code waits for the server's reply. Only after this
                        // does failCode carry a real HTTP status.
                        val code = conn.getResponseCode()
                        failCode = code

                        // Only 200 counts as success, so any other status, including other 2xx
                        // codes, is read from errorStream. If no error stream exists, building the
                        // reader throws, and the catch reports the HTTP code with the message
                        // "Unknown" or the exception text.
                        val stream =
                            if (code == HttpURLConnection.HTTP_OK) conn.inputStream else conn.errorStream
                        val sBuffer = StringBuffer()
                        val bufferReader = BufferedReader(
                            InputStreamReader(
                                stream,
                                StandardCharsets.UTF_8
                            )
                        )
                        // Lines are appended without separators, so a multi-line response body
                        // reaches the callback joined into one line.
                        var lineStr: String?
                        while (null != bufferReader.readLine()
                                .also { lineStr = it }
                        ) {
                            sBuffer.append(lineStr)
                        }
                        bufferReader.close()
                        stream?.close()

                        val resultMsg = sBuffer.toString()
                        if (code == HttpURLConnection.HTTP_OK) {
                            if (isShowLog) {
                                println("=======QyLogRecorder==doUpload===>成功数据(请求Url:${urlString}):$resultMsg")
                            }
                            resultCallback?.invoke(true, code, resultMsg)
                        } else {
                            if (isShowLog) {
                                println("=======QyLogRecorder==doUpload===>失败Code(请求Url:${urlString}):$code===>失败Msg:$resultMsg")
                            }
                            resultCallback?.invoke(false, code, resultMsg)
                        }
                    } catch (e: java.lang.Exception) {
                        if (isShowLog) e.printStackTrace()
                        if (isShowLog) {
                            println("=======QyLogRecorder==doUpload===>异常Code(请求Url:${urlString}):$failCode===>异常Msg:${e.message}")
                        }
                        resultCallback?.invoke(false, failCode, e.message ?: "Unknown")
                    } finally {
                        // Runs on success and on failure, so the connection is released either
                        // way.
                        conn?.disconnect()
                    }
                }
        } catch (e: java.lang.Exception) {
            // Only exceptions raised before or during task submission reach this catch. Errors
            // inside the task are handled by the inner catch.
            if (isShowLog) e.printStackTrace()
        }
    }

    /**
     * 动态调整View布局参数
     *
     * @param context     附加view的上下文
     * @param v           待调整的view
     * @param w           调整view的宽度
     * @param h           调整view的高度
     * @param gravity     调整view的布局方向
     * @param isDp        调整view的宽高参数单位是否是dp
     */
    fun dynamicSetLayoutParams(
        context: Context?,
        v: View?,
        w: Float? = null,
        h: Float? = null,
        gravity: Int? = null,
        isDp: Boolean? = true
    ) {
        // Does nothing when the view or its params are missing. The params object is changed in
        // place and then assigned back, and that assignment is what makes the view request a new
        // layout.
        if (v == null || v.layoutParams == null) {
            return
        }

        val layoutParam = v.layoutParams
        // A non-negative width is converted from dp, or truncated when isDp is false. A negative
        // width is passed through unchanged, so -2 (WRAP_CONTENT) is kept as well. Example: w =
        // 100f at density 3 gives 300 px. isDp must not be null when a non-negative size is given,
        // because the !! would throw.
        if (w != null) {// [w=-1,表示MATCH_PARENT]
            layoutParam.width =
                if (w >= 0) {
                    if (isDp!!) {
                        dip2px(context, w)
                    } else {
                        w.toInt()
                    }
                } else {
                    w.toInt()
                }
        }

        if (h != null) {// [h=-1,表示MATCH_PARENT]
            layoutParam.height =
                if (h >= 0) {
                    if (isDp!!) {
                        dip2px(context, h)
                    } else {
                        h.toInt()
                    }
                } else {
                    h.toInt()
                }
        }

        // Gravity is applied only to LinearLayout and FrameLayout params. For any other params
        // type it is ignored without notice.
        if (gravity != null) {
            if (layoutParam is LinearLayout.LayoutParams) {
                layoutParam.gravity = gravity
            } else if (layoutParam is FrameLayout.LayoutParams) {
                layoutParam.gravity = gravity
            }
        }

        v.layoutParams = layoutParam
    }

    /**
     * Sets each non-null margin in dp or raw pixels. Unlike dynamicSetLayoutParams, negative
     * values are converted too. It needs a non-null context, and views whose params are not
     * MarginLayoutParams are left unchanged.
     */
    fun dynamicSetMargin(
        context: Context?,
        v: View?,
        l: Float? = null,
        t: Float? = null,
        r: Float? = null,
        b: Float? = null,
        isDp: Boolean? = true
    ) {
        if (context == null || v == null) {
            return
        }

        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParam = v.layoutParams as ViewGroup.MarginLayoutParams

            // isDp must not be null for any side that is given, because each branch applies !! to
            // it.
            if (l != null) {
                layoutParam.leftMargin =
                    if (isDp!!) {
                        dip2px(context, l)
                    } else {
                        l.toInt()
                    }
            }

            if (t != null) {
                layoutParam.topMargin =
                    if (isDp!!) {
                        dip2px(context, t)
                    } else {
                        t.toInt()
                    }
            }

            if (r != null) {
                layoutParam.rightMargin =
                    if (isDp!!) {
                        dip2px(context, r)
                    } else {
                        r.toInt()
                    }
            }

            if (b != null) {
                layoutParam.bottomMargin =
                    if (isDp!!) {
                        dip2px(
                            context,
                            b
                        )
                    } else {
                        b.toInt()
                    }
            }

            // The margin fields are changed on the existing params object, so requestLayout is
            // what makes the new margins take effect.
            v.requestLayout()
        }
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads. The pattern puts an underscore between the date and the time.
     */
    fun generateCurrentDate(): String {
        return SimpleDateFormat(
            "yyyy-MM-dd_HH:mm:ss",
            Locale.getDefault()
        ).format(Date())
    }

    /**
     * 获取当前设备内存信息
     */
    fun getCurDeviceMemoryInfo(context: Context?): String {
        // The build-property line needs no context, so it is returned even when the memory section
        // cannot be added.
        var logInfo =
            "厂商:${Build.MANUFACTURER}/品牌:${Build.BRAND}/型号:${Build.MODEL}/Android版本:${Build.VERSION.RELEASE}/AndroidSdk:${Build.VERSION.SDK_INT}/主板:${Build.BOARD}/设置参数:${Build.DEVICE}/cpu指令集:${Build.CPU_ABI}/cpu指令集2:${Build.CPU_ABI2}/显示屏:${Build.DISPLAY}/硬件名称:${Build.HARDWARE}/手机制造商:${Build.PRODUCT}/Builder类型:${Build.TYPE}/编译时间:${Build.TIME}"

        // Without a context only the build line is returned.
        if (context == null) {
            return logInfo
        }

        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)

            // memoryClass is already in megabytes. The Runtime values are in bytes and are divided
            // by 1024*1024; for example, a maxMemory of 268435456 bytes gives 256.0 Mb.
            val maxMemory1 = (activityManager.memoryClass * 1.0).toFloat()//单位Mb
            val maxMemory2 = (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024)).toFloat()//单位Mb
            val runtimeTotalMemory =
                (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024)).toFloat()//单位Mb
            val runtimeFreeMemory =
                (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024)).toFloat()//单位Mb
            // Shifting right by 10 gives KiB, and dividing by 1024 gives MiB. For example, an
            // availMem of 2147483648 bytes becomes 2097152 and then 2048.0.
            val sysFreeMemory =
                ((memoryInfo.availMem shr 10) * 1.0 / 1024).toFloat()//单位Mb == 1024 * 1024
            val isSysLowMemory = memoryInfo.lowMemory//系统是否内存不足
            // threshold is the availMem level at which the system reports low memory. It is
            // converted the same way as sysFreeMemory.
            val sysTreshold = ((memoryInfo.threshold shr 10) * 1.0 / 1024).toFloat()//单位Mb
            logInfo =
                "${logInfo}\n此刻内存信息===>maxMemory1:${maxMemory1}Mb" + ",maxMemory2:${maxMemory2}Mb" + ",runtimeTotalMemory:${runtimeTotalMemory}Mb" + ",runtimeFreeMemory:${runtimeFreeMemory}Mb" + ",sysFreeMemory:${sysFreeMemory}Mb" + ",isSysLowMemory:${isSysLowMemory}" + ",sysLowMemory:${sysTreshold}Mb!"
        } catch (e: java.lang.Exception) {
        }

        // Reached both on success and after an exception, which is swallowed. In the failure case
        // logInfo still holds only the build line.
        return logInfo
    }

    /**
     * 获取当前设备系统属性值
     */
    fun getDeviceSystemProp(): String? {
        var reader: BufferedReader? = null
        try {
            // Runs getprop as a child process and reads its standard output until the end. The
            // lines are joined without separators. Any exception, for example a failed exec,
            // returns null.
            val process = Runtime.getRuntime().exec("getprop")
            val stringBuffer = StringBuilder()
            reader = BufferedReader(
                InputStreamReader(
                    process.inputStream
                ), 1024
            )
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                stringBuffer.append(line)
            }
            return stringBuffer.toString()
        } catch (e: java.lang.Exception) {
            return null
        } finally {
            // A failure while closing is only printed and does not change the value already
            // returned.
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取应用签名信息
     */
    fun getSignatureInfo(context: Context?): String? {
        if (context == null) {
            return null
        }

        // For each signing certificate it appends its MD5, SHA1 and SHA256 fingerprints. A digest
        // that fails shows up as the text "null". A null signatures array throws at the !!, and
        // the catch then returns null.
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val signatureInfo = StringBuilder()
            for (signature: Signature in packageInfo.signatures!!) {
                val byteAry = signature.toByteArray()
                signatureInfo.append("==>MD5: ${getFingerprint(byteAry, "MD5")}")
                signatureInfo.append("==>SHA1: ${getFingerprint(byteAry, "SHA1")}")
                signatureInfo.append("==>SHA256: ${getFingerprint(byteAry, "SHA256")}")
            }
            return signatureInfo.toString()
        } catch (e: java.lang.Exception) {
            return null
        }
    }

    /**
     * Core and maximum size are both 10, so the pool never grows past 10 threads. The 60-second
     * keep-alive does not apply, since core threads do not time out by default. The bounded queue
     * holds 10 tasks, so a 21st task arriving while all are busy is rejected with an exception.
     */
    fun getThreadPool(): ExecutorService {
        if (threadPool == null) {
            threadPool = ThreadPoolExecutor(
                10, 10, 60, TimeUnit.SECONDS,
                ArrayBlockingQueue(10)
            )
        }
        return threadPool!!
    }

    /**
     * Finds the running process whose pid equals curPid. It returns that process's name only when
     * the name differs from curProcessName. For example, a match named "app:sync" with
     * curProcessName "app" returns "app:sync". A matching name, no match, a null curPid or a null
     * context all return null.
     */
    fun isRunningProcessTask(context: Context?, curPid: Int?, curProcessName: String? = null): String? {
        if (context == null) {
            return null
        }

        try {
            val runningTaskList = getCurRunningTaskList(context)
            if (!runningTaskList.isNullOrEmpty()) {
                for (curTask in runningTaskList) {
                    if (curPid != null && curTask.pid == curPid) {
                        if (curTask.processName != curProcessName) {//进程名称与curProcessName不同时返回该进程名称
                            return curTask.processName
                        }
                        // Only the first entry with the matching pid is considered.
                        break
                    }
                }
            }

            return null
        } catch (e: Exception) {
            // The stack trace is printed only when QyLogRecorder's configs report isDebug as true.
            // The method returns null either way.
            if (QyLogRecorder.getInstance().qyLogConfigs?.isDebug == true) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * 将字节数组转换为HEX字符串
     *
     * @param srcByteAry    需要转换的[0x11,0x0a]字节数组
     * @return 返回对应的字符串[110A]
     */
    fun parseBytes2HexString(srcByteAry: ByteArray?): String? {
        // Null or empty input returns null, not an empty string.
        if (srcByteAry == null || srcByteAry.isEmpty()) {
            return null
        }

        val strBuilder = StringBuilder()
        for (tmpByte: Byte in srcByteAry) {
            // Masking with 0xff turns negative bytes into 0..255, so -1 becomes "ff" and then
            // "FF". A one-digit result gets a leading 0, so 0x0A becomes "A" and then "0A".
            val tmpStr: String = Integer.toHexString(tmpByte.toInt() and 0xff)
            val tmpUpStr = tmpStr.uppercase(Locale.getDefault())
            if (tmpUpStr.length < 2) {
                strBuilder.append(0)
            }
            strBuilder.append(tmpUpStr)
        }
        return strBuilder.toString()
    }

    /**
     * 将Hex格式的字符串转换为Byte数组
     *
     * @param hexStr      需要转换的字符串[110A]
     * @return 返回正确的转换字节数组[0x11,0x0A]
     */
    fun parseHexStr2Byte(hexStr: String?): ByteArray? {
        // Blank input, including only spaces, returns null. The length is halved with integer
        // division, so an odd final character is dropped: "ABC" gives the single byte 0xAB.
        if (hexStr.isNullOrBlank()) {
            return null
        }

        val byteAry = ByteArray(hexStr.length / 2)
        for (i: Int in 0 until hexStr.length / 2) {
            // Each pair is read as high digit × 16 + low digit. For "110A", the pair "1","1" gives
            // 17 (0x11) and "0","A" gives 10. A pair such as "FF" gives 255, which toByte stores
            // as -1. A non-hex character makes toInt throw NumberFormatException, which reaches
            // the caller.
            val tmpStr = hexStr.substring(i * 2, i * 2 + 1)
            val tmpInt: Int = tmpStr.toInt(16)

            val tmpFollowStr = hexStr.substring(i * 2 + 1, i * 2 + 2)
            val byteValue = tmpInt * 16 + tmpFollowStr.toInt(16)
            byteAry[i] = byteValue.toByte()
        }
        return byteAry
    }

    /**
     * Floating control of 110×130 dp. A 55 dp main button sits vertically centred on one edge, and
     * three 40 dp sub-buttons fly out from under it toward the other side. onTouchEvent handles
     * dragging within the parent, snapping to the nearest side on release, and hit-testing clicks
     * on the main and sub buttons. Sub-button clicks are passed to the registered listener.
     */
    class DragFloatBtnView @SuppressLint("Recycle") constructor(context: Context) :
        ConstraintLayout(context) {

        /**
         * Float按钮
         *
         * @param showText          按钮要显示的内容
         * @param leftShowAngle     按钮在主悬浮球在控件左边显示时相对于主悬浮球的x轴向显示角度（正弦角）
         * @param rightShowAngle    按钮在主悬浮球在控件右边显示时相对于主悬浮球的x轴向显示角度（正弦角）
         * @param radiusVal         按钮相对于主悬浮球移动的半径（dp）
         */
        enum class SubButton(
            var showText: String,
            val leftShowAngle: Float,
            val rightShowAngle: Float,
            val radiusVal: Float
        ) {
            /**
             * Sub-button offsets are computed as x = sin(angle)·radius and y = cos(angle)·radius,
             * with y pointing down on screen. On the left side, Close at 270° goes straight left,
             * Share at 315° goes left and down, and Upload at 225° goes left and up. The
             * right-side angles mirror these: 90°, 45° and 135°. The order of the constants
             * matters, because onTouchEvent maps a container's list index back into values().
             */
            Close("关闭", 270f, 90f, 23f),
            Share("分享", 315f, 45f, 15f),
            Upload("上传", 225f, 135f, 15f),
            ;
        }

        /**
         * Converted once at construction. The click hit-tests assume the view is laid out at
         * exactly this size, which is the size getLeftOrRightShowBtnLayoutParams requests.
         */
        private val floatBtnViewWidth = QyLogUtilsTool.getInstance().dip2px(context, 110f)
        private val floatBtnViewHeight = QyLogUtilsTool.getInstance().dip2px(context, 130f)
        private val mainBtnParentWH = QyLogUtilsTool.getInstance().dip2px(context, 55f)//主按钮

        /**
         * The containers are kept in SubButton.values() order. They are index-aligned with the
         * show and hide animator lists built in the same loop.
         */
        private val allSubBtnParentFlList = mutableListOf<View>()
        private val subBtnParentFlShowAnimList = mutableListOf<ObjectAnimator>()
        private val subBtnParentFlHideAnimList = mutableListOf<ObjectAnimator>()
        /**
         * When true, the main button is anchored to the right edge and the sub-buttons open to the
         * left. On each drag release it is set by which half of the parent the pointer is in.
         * lastLeftShowSubBtn keeps the previous value so the release handler can tell whether the
         * side changed.
         */
        private var isLeftShowSubBtn = true
        private var lastLeftShowSubBtn = true
        /**
         * Becomes true only when the show animation ends and false only when the hide animation
         * ends. While an animation runs, it still holds the previous state.
         */
        private var isSubBtnExpanded = false
        private var onQyDragFloatBtnClickListener: OnQyDragFloatBtnClickListener? = null
        private val isNeedDrag = true
        /**
         * Together with the two measured fields below, holds the parent's top position in the
         * window and its size. They are captured on every ACTION_DOWN and used to bound
         * ACTION_MOVE.
         */
        private var mRootTopY = 0
        /**
         * The raw pointer position from the previous event. On release with edge snapping,
         * mLastRawX is reused to hold the target x.
         */
        private var mLastRawX = 0f
        private var mLastRawY = 0f
        private var mRootMeasuredHeight = 0
        private var mRootMeasuredWidth = 0
        private val isAttachEdge = true
        /**
         * Reset to false on each down and set to true once one move step exceeds 2 px. On release
         * it decides between a drag and a click.
         */
        private var isCurrentDrag = true//当前是否拖拽
        /**
         * The down position in view-local coordinates, used for the ±10 px click tolerance on
         * release.
         */
        private var mDownClickX = 0f
        private var mDownClickY = 0f
        private var mainBtnTextView: TextView? = null

        init {
            buildMainAndSubBtnLayout()
        }

        /**
         * removeAllViews comes first so that rebuilding after a side change does not duplicate
         * children. The sub-buttons are added before the main button, so the main button is drawn
         * on top of them while they are collapsed under it.
         */
        private fun buildMainAndSubBtnLayout() {
            removeAllViews()
            generateSubBtnLayout()
            generateMainBtnLayout()
        }

        @SuppressLint("SetTextI18n")
        private fun changeSubBtnExpanded(isNeedExpand: Boolean) {
            subBtnParentFlShowAnimList.forEach {
                it.cancel()
            }
            subBtnParentFlHideAnimList.forEach {
                it.cancel()
            }

            if (isNeedExpand) {//展开SubButton
                mainBtnTextView?.text = "点击\n收起"
                allSubBtnParentFlList.forEach {
                    it.visibility = View.VISIBLE
                }

                // Only the first animator gets the end listener. All show animators start together
                // with the same 400 ms duration, so its end stands for the whole set.
                if (subBtnParentFlShowAnimList.isNotEmpty()) {
                    subBtnParentFlShowAnimList[0].addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            isSubBtnExpanded = true
                        }
                    })
                }

                subBtnParentFlShowAnimList.forEach {
                    it.start()
                }
            } else {//收起SubButton
                // On collapse, the views stay visible and the label stays as it is until the hide
                // animation ends. Then the views go GONE and the label resets.
                if (subBtnParentFlHideAnimList.isNotEmpty()) {
                    subBtnParentFlHideAnimList[0].addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            isSubBtnExpanded = false
                            allSubBtnParentFlList.forEach {
                                it.visibility = View.GONE
                            }
                            mainBtnTextView?.text = "日志\n上传"
                        }
                    })
                }

                subBtnParentFlHideAnimList.forEach {
                    it.start()
                }
            }
        }

        @SuppressLint("SetTextI18n")
        private fun generateMainBtnLayout() {
            // A generated id is required because the constraint calls below address the container
            // by id.
            val mainBtnParentFl = FrameLayout(context).apply {
                id = View.generateViewId()
            }
            addView(mainBtnParentFl, LayoutParams(mainBtnParentWH, mainBtnParentWH))
            // The main button's anchoring edge follows isLeftShowSubBtn: the right edge when the
            // sub-buttons open to the left, otherwise the left edge. Rebuilding after a side
            // change therefore moves it to the other edge.
            QyConstraintUtil(this).beginWithAnim().clear(mainBtnParentFl.id)
                .Top_toTopOf(mainBtnParentFl.id)
                .Bottom_toBottomOf(mainBtnParentFl.id)
                .apply {
                    if (isLeftShowSubBtn) {
                        Right_toRightOf(mainBtnParentFl.id)
                    } else {
                        Left_toLeftOf(mainBtnParentFl.id)
                    }
                }
                .setWidth(mainBtnParentFl.id, mainBtnParentWH)
                .setHeight(mainBtnParentFl.id, mainBtnParentWH)
                .commit()

            //主悬浮球
            val mainBtnIv = ImageView(context)
            mainBtnIv.setImageResource(R.drawable.pic_float_btn_main_bg)
            mainBtnParentFl.addView(mainBtnIv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

            val mainBtnTv = TextView(context)
            // Kept so that changeSubBtnExpanded can switch the label between its collapse and
            // upload texts.
            mainBtnTextView = mainBtnTv
            mainBtnTv.text = "日志\n上传"
            mainBtnTv.gravity = Gravity.CENTER
            mainBtnTv.textSize = 12.0f
            mainBtnTv.setTextColor(Color.BLACK)
            mainBtnTv.isSingleLine = false
            mainBtnTv.paint.isFakeBoldText = true
            mainBtnParentFl.addView(mainBtnTv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        private fun generateSubBtnLayout() {
            // Clearing the lists before the loop keeps their indices aligned with
            // SubButton.values() on every rebuild.
            allSubBtnParentFlList.clear()
            subBtnParentFlShowAnimList.clear()
            subBtnParentFlHideAnimList.clear()

            for (subBtn: SubButton in SubButton.values()) {
                val subBtnParentFl = FrameLayout(context).apply { id = View.generateViewId() }
                val subButtonWH = QyLogUtilsTool.getInstance().dip2px(context, 40f)
                addView(subBtnParentFl, LayoutParams(subButtonWH, subButtonWH))
                allSubBtnParentFlList.add(subBtnParentFl)
                // Half the main button plus half the sub-button plus radiusVal leaves a radiusVal
                // gap between the two. At density 2: 110/2 + 80/2 + 46 = 141 px for Close, and 55
                // + 40 + 30 = 125 px for Share and Upload.
                val radius: Int = mainBtnParentWH / 2 + subButtonWH / 2 +
                        QyLogUtilsTool.getInstance().dip2px(context, subBtn.radiusVal)
                // Sub-buttons are anchored at the same edge and vertical centre as the main
                // button. At zero translation they sit underneath it, and only the show animation
                // moves them out.
                QyConstraintUtil(this).beginWithAnim().clear(subBtnParentFl.id)
                    .Top_toTopOf(subBtnParentFl.id)
                    .Bottom_toBottomOf(subBtnParentFl.id)
                    .apply {
                        if (isLeftShowSubBtn) {
                            Right_toRightOf(subBtnParentFl.id)
                        } else {
                            Left_toLeftOf(subBtnParentFl.id)
                        }
                    }
                    .setWidth(subBtnParentFl.id, subButtonWH)
                    .setHeight(subBtnParentFl.id, subButtonWH)
                    .commit()

                val angle: Double =
                    if (isLeftShowSubBtn) {
                        subBtn.leftShowAngle.toDouble()
                    } else {
                        subBtn.rightShowAngle.toDouble()
                    }
                // Example at density 2 on the left side: Close gets sin(270°)·141 = -141 and
                // cos(270°)·141 ≈ 0, so it lands 141 px left of the main button. Share at 315°
                // gets about x = -88.4 and y = +88.4, which places it down and to the left.
                val x: Float = (sin(Math.toRadians(angle)) * radius).toFloat()
                val y: Float = (radius * cos(Math.toRadians(angle))).toFloat()

                println("=======QyLogRecorder====sbuBtn:$subBtn===>x:$x===>y:$y")

                val subBtnBgIv = ImageView(context)
                subBtnBgIv.setImageResource(R.drawable.pic_float_btn_sub_bg)
                subBtnParentFl.addView(subBtnBgIv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

                val subBtnTv = TextView(context)
                subBtnTv.text = subBtn.showText
                subBtnTv.gravity = Gravity.CENTER
                subBtnTv.textSize = 12.0f
                subBtnTv.setTextColor(Color.BLACK)
                subBtnTv.isSingleLine = false
                subBtnTv.paint.isFakeBoldText = true
                subBtnParentFl.addView(subBtnTv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

                // The container starts hidden. changeSubBtnExpanded makes it visible before the
                // show animation runs.
                subBtnParentFl.visibility = View.GONE
                // The translations are given a single value, so the animator runs from the current
                // translation to (x, y). Scale grows from 0.1 and alpha from 0, over 400 ms with
                // deceleration.
                val subBtnShowAnim =
                    ObjectAnimator.ofPropertyValuesHolder(
                        subBtnParentFl, PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1.0f),
                        PropertyValuesHolder.ofFloat("translationX", x),
                        PropertyValuesHolder.ofFloat("translationY", y),
                        PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1.0f),
                        PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
                    ).apply {
                        duration = 400
                        interpolator = DecelerateInterpolator()
                    }
                subBtnParentFlShowAnimList.add(subBtnShowAnim)

                // Returns the container to zero translation under the main button while it shrinks
                // to 0 and fades out, accelerating over 400 ms.
                val subBtnHideAnim =
                    ObjectAnimator.ofPropertyValuesHolder(
                        subBtnParentFl,
                        PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                        PropertyValuesHolder.ofFloat("translationX", 0.0f),
                        PropertyValuesHolder.ofFloat("translationY", 0.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f),
                        PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)
                    ).apply {
                        duration = 400
                        interpolator = AccelerateInterpolator()
                    }
                subBtnParentFlHideAnimList.add(subBtnHideAnim)
            }
        }

        /**
         * Params for a FrameLayout parent: a fixed 110×130 dp size, placed at the bottom-end
         * corner and raised 150 dp from the bottom.
         */
        fun getLeftOrRightShowBtnLayoutParams(): FrameLayout.LayoutParams {
            val floatBtnLp = FrameLayout.LayoutParams(floatBtnViewWidth, floatBtnViewHeight)
            floatBtnLp.bottomMargin = QyLogUtilsTool.getInstance().dip2px(context, 150f)
            floatBtnLp.marginEnd = 0
            floatBtnLp.gravity = Gravity.BOTTOM or Gravity.END
            return floatBtnLp
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            if (isNeedDrag) {
                // Raw screen coordinates are used so that the offsets do not shift as the view
                // itself moves under the finger.
                val x = ev.rawX//绝对x
                val y = ev.rawY//绝对y

                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isCurrentDrag = false
                        mLastRawX = x
                        mLastRawY = y
                        // The parent's window position and measured size are re-read on every
                        // down, so the move bounds follow any change in the parent.
                        val parent = parent as ViewGroup?
                        if (parent != null) {
                            val loc = IntArray(2)//父容器在窗口中的位置
                            parent.getLocationInWindow(loc)
                            mRootMeasuredHeight = parent.measuredHeight
                            mRootMeasuredWidth = parent.measuredWidth
                            mRootTopY = loc[1]
                        }
                        mDownClickX = ev.x
                        mDownClickY = ev.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // A move is ignored while the raw pointer is outside the band from 0 to
                        // the parent's width horizontally and the parent's top to bottom
                        // vertically.
                        if (x >= 0 && x <= mRootMeasuredWidth && y >= mRootTopY && y <= (mRootTopY + mRootMeasuredHeight)) {
                            val offX = x - mLastRawX
                            val offY = y - mLastRawY
                            // The 2 px threshold applies to each step between consecutive events.
                            // Once crossed, the flag stays true until the next down.
                            if (!isCurrentDrag) {
                                val distance = sqrt((offX * offX + offY * offY).toDouble())
                                if (distance >= 2) {
                                    isCurrentDrag = true
                                }
                            }
                            val originX = this.x
                            val originY = this.y
                            var destX = originX + offX
                            var destY = originY + offY
                            // Clamping keeps the view inside the parent. For example, a 1080 px
                            // parent and a 220 px view limit x to 0..860.
                            val minX = 0f
                            val maxX = (mRootMeasuredWidth - width).toFloat()
                            val minY = 0f
                            val maxY = (mRootMeasuredHeight - height).toFloat()
                            if (destX < minX) {
                                destX = minX
                            } else if (destX > maxX) {
                                destX = maxX
                            }

                            if (destY < minY) {
                                destY = minY
                            } else if (destY > maxY) {
                                destY = maxY
                            }
                            this.x = destX
                            this.y = destY
                            mLastRawX = x
                            mLastRawY = y
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        // Releasing in the left half (raw x ≤ parent width shr 1, i.e. width/2)
                        // opens the sub-buttons to the right and targets x = 0. Otherwise they
                        // open to the left and the target is the parent width minus the view
                        // width. For example, with a 1080 px parent and raw x 400 ≤ 540, the
                        // target is x = 0.
                        if (isAttachEdge && isCurrentDrag) {
                            lastLeftShowSubBtn = isLeftShowSubBtn
                            if (mLastRawX <= mRootMeasuredWidth shr 1) {
                                isLeftShowSubBtn = false
                                mLastRawX = 0f
                            } else {
                                isLeftShowSubBtn = true
                                mLastRawX = (mRootMeasuredWidth - width).toFloat()
                            }
                            // If the side did not change, the view bounces to the edge over 500
                            // ms. If it changed, the children are rebuilt with the main button on
                            // the new edge, and an expanded menu is expanded again so its buttons
                            // reappear on that side. This branch does not animate x.
                            if (lastLeftShowSubBtn == isLeftShowSubBtn) {
                                animate().setInterpolator(BounceInterpolator())
                                    .setDuration(500)
                                    .x(mLastRawX).start()
                            } else {
                                buildMainAndSubBtnLayout()
                                if (isSubBtnExpanded) {
                                    changeSubBtnExpanded(true)
                                }
                            }
                        }

                        // The release counts as a click when no drag happened and the up point is
                        // within ±10 px of the down point in local coordinates.
                        if (!isCurrentDrag && ev.x >= mDownClickX - 10
                            && ev.x <= mDownClickX + 10 && ev.y >= mDownClickY - 10
                            && ev.y <= mDownClickY + 10
                        ) {//本次事件是点击
                            // When the sub-buttons open to the left, the main button occupies the
                            // rightmost mainBtnParentWH pixels; otherwise the leftmost. Vertically
                            // it is centred. At density 2 (220×260 px view, 110 px button, opening
                            // left), a hit needs x in [110, 220] and y in [75, 185].
                            if (ev.x >= (if (isLeftShowSubBtn) {
                                    floatBtnViewWidth - mainBtnParentWH
                                } else 0) && ev.x <= (if (isLeftShowSubBtn) {
                                    floatBtnViewWidth
                                } else mainBtnParentWH) &&
                                ev.y >= floatBtnViewHeight / 2f - mainBtnParentWH / 2f && ev.y <= floatBtnViewHeight / 2f + mainBtnParentWH / 2f
                            ) {//说明mainBtn被点击了
                                changeSubBtnExpanded(!isSubBtnExpanded)
                            } else {//说明subBtn被点击了
                                // it.x and it.y include the translation, so the hit-test matches
                                // where each sub-button is drawn. Only visible containers are
                                // tested, including those in the middle of an animation.
                                allSubBtnParentFlList.forEach {
                                    if (it.visibility == View.VISIBLE) {//说明此view被展开来
                                        if (ev.x >= it.x && ev.x <= it.x + it.width && ev.y >= it.y && ev.y <= it.y + it.height) {
                                            // The index lookup relies on allSubBtnParentFlList
                                            // being in SubButton.values() order.
                                            val subButtonEnum: SubButton =
                                                SubButton.values()[allSubBtnParentFlList.indexOf(it)]
                                            // Close also calls
                                            // QyLogRecorder.getInstance().updateDirectRecordLog(false)
                                            // before the listener is notified. The other
                                            // sub-buttons only notify the listener.
                                            if (subButtonEnum == SubButton.Close) {
                                                QyLogRecorder.getInstance()
                                                    .updateDirectRecordLog(false)
                                            }

                                            onQyDragFloatBtnClickListener?.onFloatSubBtnClick(
                                                subButtonEnum
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true
        }

        /**
         * Passing null clears the listener, after which sub-button clicks are not reported.
         */
        fun setOnDragFloatBtnClickListener(
            onQyDragFloatBtnClickListener: OnQyDragFloatBtnClickListener?
        ) {
            this.onQyDragFloatBtnClickListener = onQyDragFloatBtnClickListener
        }
    }

    /**
     * 文本弹出提示
     */
    fun showMessageToast(context: Context?, msg: String, isLongShow: Boolean) {
        // A null context skips the toast without any error.
        context?.let {
            val toastView = Toast.makeText(
                it,
                msg,
                if (isLongShow) {
                    Toast.LENGTH_LONG
                } else {
                    Toast.LENGTH_SHORT
                }
            )
            toastView.show()
        }
    }

    /**
     * 显示确认弹窗
     */
    fun showConfirmDialog(
        curActivity: Activity?,
        title: String,
        content: String,
        negativeBtn: String,
        positiveBtn: String,
        negativeCallback: () -> Unit,
        positiveCallback: () -> Unit
    ) {
        // A finishing or destroyed activity cannot host a dialog, so the method returns without
        // showing anything and neither callback runs.
        if (curActivity == null || curActivity.isFinishing || curActivity.isDestroyed) {
            return
        }

        try {
            val builder = AlertDialog.Builder(curActivity)
            builder.setTitle(title)
            builder.setMessage(content)
            // Each callback runs only when its own button is pressed. Cancelling with back or a
            // touch outside the dialog runs neither.
            builder.setNegativeButton(negativeBtn) { _: DialogInterface, _: Int ->
                negativeCallback()
            }
            builder.setPositiveButton(positiveBtn) { _: DialogInterface, _: Int ->
                positiveCallback()
            }
            builder.setCancelable(true)
            val dialog = builder.create()
            dialog.show()
            // The colours are set after show because AlertDialog creates its buttons while being
            // shown, and getButton returns null before that. The positive button is red and the
            // negative one light gray.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#CCCCCC"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示loading弹窗
     */
    fun showLoadingDialog(curActivity: Activity?) {
        // With an unusable activity it returns early, and any earlier loading dialog is left as it
        // was.
        if (curActivity == null || curActivity.isFinishing || curActivity.isDestroyed) {
            return
        }

        // Any earlier dialog is dismissed before it is replaced.
        dismissLoadingDialog()
        loadingDialog = AlertDialog.Builder(curActivity).create()
        // A ColorDrawable with no colour is transparent, so only the custom content below is
        // visible.
        loadingDialog?.window?.setBackgroundDrawable(ColorDrawable())
        loadingDialog?.setCancelable(false)
        // Returning true for BACK and SEARCH consumes those keys. Combined with
        // setCancelable(false), the dialog closes only through dismissLoadingDialog.
        loadingDialog?.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_SEARCH
                    || keyCode == KeyEvent.KEYCODE_BACK
        }
        // Shown before setContentView because AlertDialog installs its own layout the first time
        // it is shown. A content view set earlier would be replaced, while one set afterwards is
        // kept.
        loadingDialog?.show()

        //The layout of content
        val tip = TextView(curActivity)
        tip.text = curActivity.getString(R.string.log_uploading)
        tip.gravity = Gravity.CENTER
        tip.textSize = 16f
        tip.setTextColor(Color.LTGRAY)
        tip.isSingleLine = false
        tip.setPadding(
            dip2px(curActivity, 10F),
            dip2px(curActivity, 5F),
            dip2px(curActivity, 10F),
            dip2px(curActivity, 5F)
        )
        // A vertical column with the spinner above the tip text, centred inside a RelativeLayout.
        val layout = LinearLayout(curActivity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(CustomLoadingView(curActivity))
        val tipLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tipLayoutParams.topMargin = dip2px(curActivity, 5F)
        layout.addView(tip, tipLayoutParams)
        val relativeLayout = RelativeLayout(curActivity)
        val centerLayoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        relativeLayout.addView(layout, centerLayoutParams)
        loadingDialog?.setContentView(relativeLayout)
        loadingDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Custom Loading View.
     */
    open class CustomLoadingView(context: Context?) : View(context) {

        /**
         * Drives the rotation. It is null whenever the animation has been stopped.
         */
        private var countDownTimer: CountDownTimer? = null
        private var paint: Paint? = null
        /**
         * One full rotation takes 1500 ms.
         */
        private val countDownTimeTotal = 1500
        /**
         * The width and height start as 200×300 px but are overwritten by every measure, so later
         * passes use the previous result as their default.
         */
        private var defaultWidth = 200
        private var defaultHeight = 300
        private val outsideArcColor = Color.LTGRAY
        private val insideArcColor = Color.RED
        private val outsideArcWidth = 15f
        private val insideArcWidth = 15f
        /**
         * The outer gray arc covers 330°, leaving a 30° gap, and the inner red arc covers 60°.
         */
        private val outsideArcAngle = 330f
        private val insideArcAngle = 60f
        private val defaultStartAngle = 105f
        /**
         * Advanced by the timer from 105 to 465 during each cycle.
         */
        private var startAngle = defaultStartAngle

        init {
            init()
        }

        /**
         * UNSPECIFIED returns the default. AT_MOST returns the smaller of the default and the
         * limit, so a 150 px limit with a 200 px default gives 150. EXACTLY returns the spec size.
         * Any other mode returns 0.
         */
        private fun dealReadSize(measureSpec: Int, defaultSize: Int): Int {
            val specMode = MeasureSpec.getMode(measureSpec)
            val specSize = MeasureSpec.getSize(measureSpec)

            return when (specMode) {
                MeasureSpec.UNSPECIFIED -> {//父容器没有限制子容器的大小，子容器可以是想要的任何大小。通常在绘制自定义View的时候回用到。
                    defaultSize
                }

                MeasureSpec.AT_MOST -> {//子容器最多可以占的父容器空间，根据子容器的布局大小来决定。如果选用的是WRAP_CONTENT，则大小不定，但是不能超过它的父容器。
                    Math.min(defaultSize, specSize)
                }

                MeasureSpec.EXACTLY -> {//子容器确定大小
                    specSize
                }

                else -> {
                    0
                }
            }
        }

        /**
         * After each side is resolved, both sides are set to the smaller one. For example,
         * defaults of 200 and 300 under an AT_MOST 1000 limit give 200 and 300, which become
         * 200×200.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            //deal width custom
            defaultWidth = dealReadSize(widthMeasureSpec, defaultWidth)

            //deal height custom
            defaultHeight = dealReadSize(heightMeasureSpec, defaultHeight)

            //keep width:height = 1:1
            if (defaultHeight > defaultWidth) {
                defaultHeight = defaultWidth
            } else {
                defaultWidth = defaultHeight
            }

            setMeasuredDimension(defaultWidth, defaultHeight)
        }

        @SuppressLint("DrawAllocation")
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // A new Paint is created on every draw and reset between the two arcs.
            paint = Paint()
            //Draw around arc
            paint!!.isAntiAlias = true//使绘画抗锯齿化
            paint!!.style = Paint.Style.STROKE//描边样式
            paint!!.strokeWidth = outsideArcWidth//设定线宽
            paint!!.strokeJoin = Paint.Join.ROUND
            paint!!.strokeCap = Paint.Cap.ROUND
            paint!!.color = outsideArcColor//画笔颜色
            val path = Path()
            // The outer arc is inset 10 px from each edge and runs clockwise for 330° from
            // startAngle, so its gap rotates as startAngle grows.
            path.addArc(10f, 10f, (defaultWidth - 10).toFloat(), (defaultHeight - 10).toFloat(), startAngle, outsideArcAngle)
            canvas.drawPath(path, paint!!)
            paint?.reset()

            //Draw inside arc
            paint!!.isAntiAlias = true
            paint!!.style = Paint.Style.STROKE
            paint!!.strokeWidth = insideArcWidth
            paint!!.strokeJoin = Paint.Join.ROUND
            paint!!.strokeCap = Paint.Cap.ROUND
            paint!!.color = insideArcColor
            // The inner oval is inset 10 + 15 + 20 = 45 px on each side, so a 200 px view gives
            // 45..155. It starts at 360 − startAngle and sweeps −60°, turning the opposite way
            // from the outer arc. For example, startAngle 285 gives an arc from 75° back to 15°.
            canvas.drawArc(10 + outsideArcWidth + 20f, 10 + outsideArcWidth + 20f, (defaultWidth - (30 + outsideArcWidth)).toFloat(), (defaultHeight - (30 + outsideArcWidth)).toFloat(), 360 - startAngle, -insideArcAngle, false, paint!!)
        }

        /**
         * The constructor runs this method, so the timer starts before the view is attached.
         */
        private fun init() {
            countDownTimer?.let {
                it.cancel()
                it.onFinish()
                countDownTimer = null
            }

            // Ticks every 10 ms for 1500 ms. With 750 ms remaining, percent is 0.5, curAngle is
            // 180 and startAngle is 285. onFinish restarts the timer held in the field, so the
            // spin repeats until setFinish clears it.
            val tmpCountDownTimer = object : CountDownTimer(countDownTimeTotal.toLong(), 10) {
                override fun onTick(millisUntilFinished: Long) {
                    val percent = millisUntilFinished.toFloat() / countDownTimeTotal.toFloat()//百分比
                    val curAngle = 360f - percent * 360f//获取当前画图的角度
                    startAngle = defaultStartAngle
                    startAngle = defaultStartAngle + curAngle
                    invalidate()
                }

                override fun onFinish() {
                    countDownTimer?.start()
                }

            }
            // Assigned before start so that onFinish can find the timer through the field.
            countDownTimer = tmpCountDownTimer
            tmpCountDownTimer.start()
        }

        /**
         * onFinish restarts the timer, and the cancel right after stops it, so the net effect is a
         * stop. The field is then nulled so that onAttachedToWindow knows to start a new timer.
         */
        fun setFinish() {
            countDownTimer?.let {
                it.onFinish()
                it.cancel()
                countDownTimer = null
            }
        }

        /**
         * The timer is recreated after a reattach, because onDetachedFromWindow set it to null.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            if (countDownTimer == null) {
                init()
            }
        }

        /**
         * The timer is stopped before detaching so that its ticks do not keep invalidating a view
         * that is no longer in a window.
         */
        override fun onDetachedFromWindow() {
            setFinish()
            super.onDetachedFromWindow()
        }
    }
}
