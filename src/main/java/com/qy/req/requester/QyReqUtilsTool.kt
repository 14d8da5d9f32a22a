package com.qy.req.requester

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.CountDownTimer
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.cloudapi.sdk.constant.SdkConstant
import com.alibaba.cloudapi.sdk.enums.HttpMethod
import com.alibaba.cloudapi.sdk.enums.ParamPosition
import com.alibaba.cloudapi.sdk.enums.Scheme
import com.alibaba.cloudapi.sdk.model.ApiRequest
import com.alibaba.cloudapi.qy.util.HttpCommonUtil
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.OnQyReqLogCheckConverter
import com.qy.req.requester.listener.OnQyReqLogEventListener

import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.ceil

import org.json.JSONObject

/**
 * 网络请求工具单例
 */
class QyReqUtilsTool {

    /**
     * Holds the single shared instance; both the instance property and getInstance() return it.
     */
    companion object {

        /**
         * 后台独立设置网络相关参数存储key
         */
        const val KeyBackupDomainConfigJson = "KeyBackupDomainConfigJson"

        /**
         * Null until the first getInstance() call; nothing in this code resets it afterwards.
         */
        private var mInstance: QyReqUtilsTool? = null

        /**
         * Property form of getInstance(); the JVM getter is named instanceOf so it does not clash
         * with the static getInstance() method declared below.
         */
        @get:JvmName("instanceOf")
        val instance: QyReqUtilsTool
            get() = getInstance()

        @JvmStatic
        @Synchronized
        fun getInstance(): QyReqUtilsTool {
            if (mInstance == null) {
                mInstance = QyReqUtilsTool()
            }

            return mInstance!!
        }
    }

    /**
     * sp共享文件对象,网络通用
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Set by showLoadingDialog, which replaces it on each call; dismissLoadingDialog closes it but
     * leaves the reference in place.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Receives every message debugPrintlnCore emits, whatever the debug flag, and every converted
     * message when the requester runs in SDK mode.
     */
    var onQyReqLogEventListener: OnQyReqLogEventListener? = null

    /**
     * When set, its result replaces the built-in decoding in execLogCheckConvert entirely.
     */
    var onQyReqLogCheckConverter: OnQyReqLogCheckConverter? = null

    /**
     * Adds a fixed prefix, prints to standard output only in debug mode, and forwards the prefixed
     * text to the listener in every case.
     */
    private fun debugPrintlnCore(msgStr: String?) {
        val tmpContent = "=======QyReqRequester==Log==>" + msgStr
        if (QyReqRequester.getInstance().isDebug)
            println(tmpContent)
        onQyReqLogEventListener?.onEvent(tmpContent)
    }

    private fun dip2px(context: Context?, dpValue: Float): Int {
        // Without a context the dp value is returned unscaled. With density 2.0, 10dp gives 20 +
        // 0.5 truncated to 20px; the added 0.5 rounds to the nearest pixel.
        context ?: return dpValue.toInt()
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 获取设备上运行的所有进程
     */
    private fun getCurRunningTaskList(context: Context?): List<RunningAppProcessInfo>? {
        // Returns null when the context is null, the service is missing, or the query throws; the
        // error is logged rather than rethrown.
        var tmpRunningList: List<RunningAppProcessInfo>? = null
        try {
            val tmpActivityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            tmpRunningList = tmpActivityManager?.runningAppProcesses
        } catch (e: Exception) {
            logPrintln("getCurRunningTaskList:" + e.message)
        }

        return tmpRunningList
    }

    /**
     * 构建共享文件对象
     */
    private fun getDefaultSharedPreferences(context: Context?): SharedPreferences? {
        // Cached on the first non-null result, and later calls reuse it whatever context they
        // pass. A null context leaves the cache empty, so a later call can still fill it.
        if (sharedPreferences == null) {
            sharedPreferences = context?.getSharedPreferences("qy_net_share", Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }

    /**
     * 按url和参数构建用于api网关签名的PATCH表单请求（参数放入body）
     */
    fun buildAliApiSignParam(urlStr: String, paramMap: Map<String, Any?>?, selfSaasConfig: QyReqSaasConfigBean?): ApiRequest {
        // A blank url yields a null uri, which gives an empty path, a null host and the HTTPS
        // scheme.
        val uri = safeConvertToUri(urlStr)
        val request = ApiRequest(HttpMethod.PATCH_FORM, uri?.path ?: "")
        // Only a scheme equal to http, ignoring case, selects HTTP; anything else, including no
        // scheme at all, selects HTTPS.
        request.scheme = if ("http" == uri?.scheme?.lowercase(Locale.ROOT)) Scheme.HTTP else Scheme.HTTPS
        request.host = uri?.host
        request.setUrl(urlStr)
        // Entries with a blank key or a null value are skipped; every other value is added to the
        // body as its toString() text.
        paramMap?.forEach { (key, value) ->
            if (key.isNotBlank() && value != null) {
                request.addParam(key, value.toString(), ParamPosition.BODY, true)
            }
        }
        return request
    }

    /**
     * 网关请求body（表单键值对字符串）
     */
    fun getAliBodyBytes(aliApiSignRequest: ApiRequest): StringBuffer {
        // Keeps only the first value of each form parameter, turning an empty value list into an
        // empty string, before the parameters are joined into the form string.
        val formParams = aliApiSignRequest.formParams?.mapValues { it.value.firstOrNull() ?: "" }
        return StringBuffer(HttpCommonUtil.buildParamString(formParams))
    }

    /**
     * 设置中（meta-data "ApiHostOverride"）指定的API主机：设置后请求改发到该主机（保留路径和参数）
     */
    fun checkApiHostOverride(context: Context?, urlStr: String?): String? {
        // Reads the override from the application's manifest meta-data; any failure during the
        // lookup counts as no override.
        val overrideUri = try {
            context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                ?.metaData?.getString("ApiHostOverride")?.let { safeConvertToUri(it) }
        } catch (e: Exception) {
            null
        }
        val uri = safeConvertToUri(urlStr)
        // Returns the input unchanged unless both the override and the original url have a
        // non-blank host.
        if (overrideUri?.host.isNullOrBlank() || uri?.host.isNullOrBlank()) {
            return urlStr
        }
        // Only the scheme and the authority are swapped, while path, query and fragment stay. A
        // url on host h1 with an override on h2 port 8080 keeps its path and query but targets
        // h2:8080 using the override's scheme.
        return uri!!.buildUpon().scheme(overrideUri!!.scheme).encodedAuthority(overrideUri.encodedAuthority).build().toString()
    }

    /**
     * 关闭加载弹窗
     */
    fun dismissLoadingDialog() {
        // Does nothing when no dialog has been created; an exception from dismiss is logged, not
        // rethrown.
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            logPrintln("dismissLoadingDialog:" + e.message)
        }
    }

    /**
     * 执行控制台转换工作
     */
    fun execLogCheckConvert(tmpLogStr: String?): String? {
        // Null or blank input comes back unchanged, and when a converter is set its result is
        // returned as is.
        var tmpResultStr = tmpLogStr
        if (onQyReqLogCheckConverter != null) {
            tmpResultStr = onQyReqLogCheckConverter?.onCheckConvert(tmpResultStr)
        } else {
            try {
                // The do/while(false) is a block that break can leave early, so at most one of the
                // two decodings below runs.
                do {
                    if (null == tmpResultStr || tmpResultStr.isBlank()) {
                        break
                    }

                    //使用正则表达式匹配URL编码的字符,如 %E6
                    val tmpRegex = Regex("%[0-9A-Fa-f]{2}")
                    //使用正则表达结果寻找完全符合目标子内容结果的集合
                    val tmpFindAllList = tmpRegex.findAll(tmpResultStr)

                    //统计如果有符合预期的数量大于0,则说明有需要解码的内容
                    if (tmpFindAllList.count() > 0) {
                        //按UTF-8解码两次
                        val tmpCharsetType = StandardCharsets.UTF_8
                        // The second pass also undoes text that was percent-encoded twice, so
                        // %25E6 becomes %E6 and then its raw byte. A plus sign turns into a space.
                        // A stray % without two hex digits makes decode throw, which the catch
                        // below reports.
                        tmpResultStr = URLDecoder.decode(tmpResultStr, tmpCharsetType.toString())
                        tmpResultStr = URLDecoder.decode(tmpResultStr, tmpCharsetType.toString())
                        break
                    }

                    if (tmpResultStr.contains("""\u""")) {
                        //匹配以\u打头的连续4个16进制字符
                        val regex = Regex("""\\u([0-9A-Fa-f]{4})""")
                        //将所有匹配的\uXXXX 执行转换
                        tmpResultStr = regex.replace(tmpResultStr) { matchResult ->
                            //group从0开始，0表示整体，分组从1开始算起
                            //matchResult.groups[1] 为 4个16进制字符
                            val tmpValue = matchResult.groups[1]!!.value
                            //将码点转换为对应的字符数组
                            val tmpRealCharArrs = Character.toChars(tmpValue.toInt(16).toInt())
                            String(tmpRealCharArrs)
                        }
                    }

                } while (false)
            } catch (e: Exception) {
                // The text, as far as it had been converted, is kept behind an error prefix, so
                // the log line is not lost.
                tmpResultStr = "(logCheckConvertErr:" + e.message + ")" + tmpResultStr
            }
        }
        return tmpResultStr
    }

    /**
     * 尝试将Json文本转换为response对象
     */
    fun fromJsonToObj(json: String?): JSONObject? {
        // Returns null for null, blank or malformed text, and for JSON whose top level is not an
        // object; parse errors are logged.
        if (json == null || json.isBlank())
            return null

        var tmpJSONObject: JSONObject? = null
        try {
            tmpJSONObject = JSONObject(json)
        } catch (e: Exception) {
            logPrintln("fromJsonToObj:" + e.message)
        }
        return tmpJSONObject
    }

    /**
     * 将时间转换为字符串文本
     */
    fun generateCurrentDate(): String {
        // Uses the device's default time zone and puts an underscore between the date and the
        // time.
        val tmpDetermineDateStr =
            SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US).format(Date())
        return tmpDetermineDateStr
    }

    /**
     * HTTP date style, with English day and month names from Locale.US and the zone fixed to GMT,
     * whatever the device's locale and time zone.
     */
    fun getHttpDateHeaderValue(date: Date): String? {
        val formatter: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(date)
    }

    /**
     * 读取应用存储文本内容
     */
    fun getSharePreferenceStr(context: Context?, key: String?): String? {
        // Returns null without a context or on error, and an empty string when the key is not
        // stored.
        context ?: return null

        var tmpResultStr: String? = null
        try {
            tmpResultStr = getDefaultSharedPreferences(context)?.getString(key, "")
        } catch (e: Exception) {
            logPrintln("getSharePreferenceStr:" + e.message)
        }

        return tmpResultStr
    }

    /**
     * body 进行base64&Md5编码
     */
    fun httpBodyBase64AndMD5(bytes: ByteArray?): String {
        // Null or empty input gives an empty string, not the digest of empty content.
        if (bytes == null || bytes.isEmpty()) {
            return ""
        }

        var requestBodyStr = ""
        try {
            val tmpDigestMD5 = MessageDigest.getInstance("MD5")
            tmpDigestMD5.reset()
            tmpDigestMD5.update(bytes)
            val encryptData = tmpDigestMD5.digest()
            // The 16-byte MD5 digest encodes to 24 Base64 characters, and DEFAULT mode appends a
            // line break; copying only the first 24 bytes drops that break.
            val bytesEnc: ByteArray = Base64.encode(encryptData, Base64.DEFAULT)
            val tmpNewBytes = ByteArray(24)
            for (b in 0..23) {
                tmpNewBytes[b] = bytesEnc[b]
            }
            // On any failure the empty string set above is returned and the error is logged.
            requestBodyStr = String(tmpNewBytes, SdkConstant.CLOUDAPI_ENCODING)
        } catch (e: Exception) {
            logPrintln("httpBodyBase64AndMD5:" + e.message)
        }

        return requestBodyStr
    }

    /**
     * 判断当前进程是否正在运行
     */
    fun isRunningProcessTask(
        context: Context?,
        curPid: Int?,
        curProcessName: String? = null
    ): String? {
        // Returns the process name when a running process has curPid but a name other than
        // curProcessName. In every other case it returns null: no match, same name, null pid,
        // empty list, or an error.
        if (context == null) {
            return null
        }

        try {
            // 获取设备当前运行的所有进程的集合
            val tmpRunningProcessesList = getCurRunningTaskList(context)
            do {
                if (null == tmpRunningProcessesList || tmpRunningProcessesList.isEmpty())
                    break
                // 遍历当前运行的所有进程的集合
                for (tmpAppProcessInfo in tmpRunningProcessesList) {
                    // 之前启动的服务的进程号
                    val tmpPid = tmpAppProcessInfo.pid
                    // A null curPid leaves the loop on its first pass, so the method falls through
                    // to return null.
                    if (null == curPid)
                        break
                    // 如果现在运行的进程与之前的相同,说明还在运行
                    if (tmpPid == curPid) {
                        // With the default null curProcessName, any matching pid returns that
                        // process's name.
                        if (tmpAppProcessInfo.processName != curProcessName) {
                            //返回新的进程名
                            return tmpAppProcessInfo.processName
                        }
                        // 如果进程名也相同,说明进程没变化同时退出循环.返回null
                        return null
                    }
                }
            } while (false)
        } catch (err: Exception) {
            logPrintln("isRunningProcessTask:" + err.message)
        }

        return null
    }

    /**
     * 判断字符串是否以http或者https开头
     */
    fun isUrlLink(sourceStr: String?): Boolean {
        // The prefix test ignores case; leading whitespace makes the result false.
        var tmpResult = false
        do {
            if (sourceStr == null || sourceStr.isBlank())
                break

            if (sourceStr.lowercase(Locale.ROOT)
                    .startsWith("http://") || sourceStr.lowercase(Locale.ROOT).startsWith("https://")
            )
                tmpResult = true
        } while (false)

        return tmpResult
    }

    /**
     * 日志打印
     * @param tmpLogStr   日志内容
     */
    fun logPrintln(tmpLogStr: String?) {
        // Conversion runs first, then either SDK-mode forwarding or console output. Any exception
        // in here is swallowed, so logging never throws into the caller.
        try {
            //日志内容进行特殊格式化转换
            val tmpResultStr = execLogCheckConvert(tmpLogStr)

            // In SDK mode the converted text goes only to the listener, without the prefix,
            // chunking or blank check, and nothing is printed.
            if (true == QyReqRequester.getInstance().isUseInSdk) {
                onQyReqLogEventListener?.onEvent(tmpResultStr)
                return
            }

            do {
                if (null == tmpResultStr || tmpResultStr.isBlank())
                    break

                // 单段日志的最大输出长度,超长时分段输出
                val tmpAndroidShowLenMax = 4000 - 50
                if (tmpResultStr.length > tmpAndroidShowLenMax) {
                    // Example: 9000 characters give ceil(9000 / 3950) = 3 chunks, covering 0–3950,
                    // 3950–7900 and 7900–9000; the last end is capped at the string length.
                    val tmpLoopIndexMax = ceil(tmpResultStr.length.toDouble() / tmpAndroidShowLenMax).toInt()
                    if (tmpLoopIndexMax >= 0) {
                        var tmpIndex = 0
                        while (true) {
                            val tmpResultSplitStr = tmpResultStr.substring(
                                tmpIndex * tmpAndroidShowLenMax,
                                ((tmpIndex + 1) * tmpAndroidShowLenMax).coerceAtMost(tmpResultStr.length)
                            )
                            debugPrintlnCore("超长第" + (tmpIndex + 1) + "行:" + tmpResultSplitStr)
                            // Stops after the chunk with index tmpLoopIndexMax - 1, the last one.
                            if (tmpIndex >= tmpLoopIndexMax - 1)
                                break

                            tmpIndex++
                        }
                    }
                } else {
                    // Short text goes out in one piece, without a chunk label.
                    debugPrintlnCore(tmpResultStr)
                }
            } while (false)
        } catch (e: Exception) {
        }
    }

    /**
     * 存储一串文本
     */
    fun putSharePreferenceStr(context: Context?, key: String?, value: String?): Boolean {
        // Returns false without a context or when an exception occurs, and true in every other
        // case.
        if (context == null)
            return false

        try {
            val tmpSharePreferences = getDefaultSharedPreferences(context)
            if (null != tmpSharePreferences) {
                val tmpEdit = tmpSharePreferences.edit()
                if (null != tmpEdit) {
                    // commit() writes synchronously on the calling thread; in SharedPreferences a
                    // null value removes the key.
                    tmpEdit.putString(key, value)
                    //提交存储过程
                    tmpEdit.commit()
                }
            }
        } catch (e: Exception) {
            logPrintln("putSharePreferenceStr:" + e.message)
            return false
        }

        return true
    }

    /**
     * 清理数据,执行删除操作
     */
    fun removeSharePreferenceData(context: Context?, vararg keys: String): Boolean {
        var tmpResult = false
        if (context == null)
            return tmpResult

        try {
            // With no keys, an empty edit is committed and true is still returned.
            val tmpSharePreferences = getDefaultSharedPreferences(context)
            if (null != tmpSharePreferences) {
                val tmpEdit = tmpSharePreferences.edit()
                if (null != tmpEdit) {
                    for (key in keys) {
                        tmpEdit.remove(key)
                    }
                    //提交存储过程
                    tmpEdit.commit()
                }
            }
            tmpResult = true
        } catch (e: Exception) {
            logPrintln("removeSharePreferenceData:" + e.message)
        }
        return tmpResult
    }

    /**
     * 安全任意文本转换到URL文本
     */
    fun safeConvertToURL(urlString: String?): URL? {
        // Null for blank input; a malformed url or an unknown protocol is logged and also yields
        // null.
        var tmpResult: URL? = null
        do {
            if (urlString == null || urlString.isBlank())
                break

            try {
                tmpResult = URL(urlString)
            } catch (e: Exception) {
                logPrintln("safeConvertToUrlErr:" + e.message)
            }
        } while (false)

        return tmpResult
    }

    /**
     * 安全任意文本转换到Uri
     */
    @SuppressLint("UseKtx")
    fun safeConvertToUri(urlString: String?): Uri? {
        // Uri.parse does not validate, so any non-blank text yields a Uri that may lack a host or
        // scheme; checkApiHostOverride tests for that itself.
        var tmpResult: Uri? = null
        do {
            if (null == urlString || urlString.isBlank())
                break

            try {
                tmpResult = Uri.parse(urlString)
            } catch (e: Exception) {
                logPrintln("safeConvertToUri:" + e.message)
            }
        } while (false)

        return tmpResult
    }

    /**
     * 展示信息提示,这是打印信息到Toast的过程
     * @param msg  打印的信息
     * @param isLongShow 显示时长,提供长和短两个选项 true:持久展示  false:短时间展示
     */
    fun showMessageToast(context: Context?, msg: String, isLongShow: Boolean) {
        context ?: return
        Toast.makeText(context, msg, if (isLongShow) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * 显示加载弹窗 loadingMsg不为空时,将会添加额外的文本提示
     */
    fun showLoadingDialog(
        curActivity: Activity?,
        loadingMsg: String? = null
    ) {
        // Skipped when the activity is null, finishing or destroyed; the dialog work runs on the
        // UI thread, so callers may be on any thread.
        try {
            do {
                if (curActivity != null && !curActivity.isFinishing && !curActivity.isDestroyed)
                    curActivity.runOnUiThread(
                        fun() {
                            // Each call replaces loadingDialog. A dialog that is still showing is
                            // dismissed first, so no earlier dialog is left on screen.
                            dismissLoadingDialog()
                            loadingDialog = AlertDialog.Builder(curActivity).create()
                            // A ColorDrawable created without a color is transparent, so only the
                            // spinner and the text are visible.
                            loadingDialog?.window?.setBackgroundDrawable(ColorDrawable())
                            // Not cancelable, and the key listener consumes Back and Search, so
                            // only dismissLoadingDialog closes it.
                            loadingDialog?.setCancelable(false)
                            loadingDialog?.setOnKeyListener { _, keyCode, _ ->
                                keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK
                            }
                            // The dialog is shown before its content is set, so the custom layout
                            // set below replaces the AlertDialog's own content.
                            loadingDialog?.show()
                            val tmpLinearLayout = LinearLayout(curActivity)
                            tmpLinearLayout.orientation = LinearLayout.VERTICAL
                            tmpLinearLayout.gravity = Gravity.CENTER_HORIZONTAL

                            // 使用自定义的加载View
                            val tmpCustomView = CustomLoadingView(curActivity)
                            tmpLinearLayout.addView(tmpCustomView)
                            // A text row is added only for a non-blank message, placed under the
                            // spinner with 10dp side padding, 5dp vertical padding and a 5dp top
                            // margin.
                            do {
                                if (loadingMsg == null || loadingMsg.isBlank())
                                    break
                                val tmpLoadingShowText = TextView(curActivity)
                                tmpLoadingShowText.text = loadingMsg
                                tmpLoadingShowText.gravity = Gravity.CENTER
                                tmpLoadingShowText.textSize = 16f
                                tmpLoadingShowText.setTextColor(Color.LTGRAY)
                                tmpLoadingShowText.isSingleLine = false
                                tmpLoadingShowText.setPadding(
                                    dip2px(curActivity, 10f),
                                    dip2px(curActivity, 5f),
                                    dip2px(curActivity, 10f),
                                    dip2px(curActivity, 5f)
                                )
                                val tlp = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                tlp.topMargin = dip2px(curActivity, 5f)
                                //添加文本到布局文件
                                tmpLinearLayout.addView(tmpLoadingShowText, tlp)
                            } while (false)
                            val mContext = curActivity
                            val tmpRelativeLayout = RelativeLayout(mContext)
                            val rllp = RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                            // The spinner column is centered inside a RelativeLayout, which
                            // becomes the dialog's content.
                            rllp.addRule(RelativeLayout.CENTER_IN_PARENT)
                            tmpRelativeLayout.addView(tmpLinearLayout, rllp)

                            loadingDialog?.setContentView(tmpRelativeLayout)
                            loadingDialog?.setCanceledOnTouchOutside(false)
                        })
            } while (false)
        } catch (e: Exception) {
            logPrintln("showLoadingDialog:" + e.message)
        }
    }

    /**
     * 创建一个自定义背景的加载View。
     */
    class CustomLoadingView(context: Context?) : View(context) {

        /**
         * One turn lasts 1500 ms, and the timer below ticks every 10 ms.
         */
        private val countDownTimeTotal = 1500
        /**
         * Starting sizes for measurement; onMeasure overwrites both with the measured square side,
         * and onDraw uses them as the arc bounds.
         */
        private var defaultWidth = 200
        private var defaultHeight = 300
        private val outsideArcColor = Color.LTGRAY
        private val insideArcColor = Color.RED
        private val outsideArcWidth = 15f
        private val insideArcWidth = 15f

        //外部圆弧展开的角度
        private val outsideArcAngle = 330f
        private val insideArcAngle = 60f

        // 圆弧的初始起始角度
        private val defaultStartAngle = 105f
        /**
         * Each timer run moves it from 105° through one full turn towards 465°.
         */
        private var startAngle = defaultStartAngle
        private var paint: Paint? = null
        private var countDownTimer: CountDownTimer? = null

        /**
         * The timer starts as soon as the view is constructed, before it is attached to a window.
         */
        init {
            init();
        }

        //处理自定义View 宽高
        private fun dealReadSize(measureSpec: Int, defaultSize: Int): Int {
            // UNSPECIFIED takes the default, AT_MOST takes the smaller of default and limit (limit
            // 500 with default 200 gives 200), and EXACTLY takes the given size.
            var result: Int
            val mode = MeasureSpec.getMode(measureSpec)
            val size = MeasureSpec.getSize(measureSpec)
            when (mode) {
                MeasureSpec.UNSPECIFIED -> result = defaultSize
                MeasureSpec.AT_MOST -> {
                    result = size
                    result = Math.min(defaultSize, result)
                }

                MeasureSpec.EXACTLY -> result = size
                else -> result = 0
            }
            return result
        }

        private fun init() {
            countDownTimer?.apply {
                cancel()
                onFinish()
                countDownTimer = null
            }

            // onFinish starts the same timer again, so the rotation keeps repeating until
            // setFinish clears it.
            countDownTimer = object : CountDownTimer(countDownTimeTotal.toLong(), 10) {

                override fun onTick(millisUntilFinished: Long) {
                    //根据剩余时间计算旋转进度
                    val angleStartProcess = millisUntilFinished.toFloat().div(countDownTimeTotal);
                    val temp_angle_head_process = 360f
                    startAngle = defaultStartAngle
                    startAngle += temp_angle_head_process - angleStartProcess * temp_angle_head_process
                    invalidate()
                }

                override fun onFinish() {
                    countDownTimer?.start()
                }
            }

            countDownTimer?.start()
        }

        @SuppressLint("DrawAllocation")
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            //绘制两段不同颜色的圆弧,形成双环效果

            paint = Paint()
            paint?.let { thisPaint ->
                thisPaint.isAntiAlias = true
                thisPaint.style = Paint.Style.STROKE

                //使边角圆滑
                thisPaint.strokeWidth = outsideArcWidth
                thisPaint.strokeJoin = Paint.Join.ROUND
                thisPaint.strokeCap = Paint.Cap.ROUND
                thisPaint.color = outsideArcColor
                //构建外圈圆弧的 Path, 长度为outsideArcAngle大小
                val tmpSmallArcPath = Path()
                // Outer gray arc, inset 10px inside the square and sweeping 330° from startAngle,
                // leaving a 30° gap that moves with the rotation.
                tmpSmallArcPath.addArc(
                    10f, //圆弧区域左边x轴偏移量
                    10f, //圆弧区域上边y轴偏移量
                    (defaultWidth - 10).toFloat(), //圆弧区域右边x轴位置
                    (defaultHeight - 10).toFloat(), //圆弧区域下边y轴位置
                    startAngle, //起始角度
                    outsideArcAngle //扫过的角度（从startAngle开始）
                )
                //使用画笔绘制路径
                canvas.drawPath(tmpSmallArcPath, thisPaint)
                //重置画笔 等待绘制另一个圆弧
                thisPaint.reset()

                // The inner red arc is inset 45px (30 plus the 15px stroke) and starts at 360 −
                // startAngle, so it turns the other way. With startAngle 285 it starts at 75° and
                // sweeps back to 15°.
                thisPaint.isAntiAlias = true
                thisPaint.style = Paint.Style.STROKE
                //使边角圆滑
                thisPaint.strokeWidth = insideArcWidth
                thisPaint.strokeJoin = Paint.Join.ROUND
                thisPaint.strokeCap = Paint.Cap.ROUND
                thisPaint.color = insideArcColor
                //内圈圆弧的绘制区域
                val add = 30 + outsideArcWidth

                //sweepAngle 为负数时逆时针绘制
                canvas.drawArc(
                    add,
                    add,
                    (defaultWidth - add),
                    defaultHeight - add,
                    360 - startAngle, //起始角度
                    -insideArcAngle, //扫过的角度（从startAngle开始）
                    false,
                    thisPaint
                )

            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // The measured sizes are written back into the defaults, so a later AT_MOST pass uses
            // the last result as its default.
            defaultWidth = dealReadSize(widthMeasureSpec, defaultWidth)
            defaultHeight = dealReadSize(heightMeasureSpec, defaultHeight)
            // Both sides are set to the smaller one, which keeps the arcs circular; 200 by 300
            // becomes 200 by 200.
            if (this.defaultHeight > this.defaultWidth) {
                this.defaultHeight = this.defaultWidth
            } else {
                this.defaultWidth = this.defaultHeight
            }
            //设置测量后的宽高
            setMeasuredDimension(this.defaultWidth, this.defaultHeight)
        }

        /**
         * Ends with cancel() and clears the reference, so the timer is left stopped and
         * onAttachedToWindow can start a new one.
         */
        fun setFinish() {
            countDownTimer?.apply {
                onFinish()
                cancel()
                countDownTimer = null
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // The first attach keeps the timer started in the constructor; attaching again after a
            // detach creates a new timer.
            if (countDownTimer == null) init()
        }

        override fun onDetachedFromWindow() {
            // Stops the animation when the view leaves its window, for example when the loading
            // dialog is dismissed.
            setFinish()
            super.onDetachedFromWindow()
        }
    }
}

/**
 * 按需toast错误信息（isToastErrMsg为true时）
 */
internal fun String.showToast(isToastErrMsg: Boolean?) {
    // A null flag counts as false; the toast uses the requester's application context and the
    // short duration.
    if (true == isToastErrMsg) {
        QyReqUtilsTool.getInstance().showMessageToast(QyReqRequester.getInstance().application, this, false)
    }
}
