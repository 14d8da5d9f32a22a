/*
 * Shared helpers for the network requester: log decoding and chunked printing, JSON conversion
 * through Gson and org.json, a private SharedPreferences store, a loading dialog with a drawn
 * spinner, media-type checks, an API host override read from manifest meta-data, and a pooled
 * plain GET over HttpURLConnection. One instance from getInstance holds the dialog, thread pool,
 * preferences cache and both log hooks for the life of the process. Most failures go to
 * logPrintln, which decodes through execLogCheckConvert, splits long text and passes each piece to
 * debugPrintlnCore. That method prints only in debug mode but always forwards to the event
 * listener.
 */
package com.qy.net.requester

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.qy.net.requester.listener.OnQyNetLogCheckConverter
import com.qy.net.requester.listener.OnQyNetLogEventListener
import com.blankj.utilcode.util.RomUtils

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import kotlin.math.ceil
import kotlin.math.min

import org.json.JSONObject

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.Request

/**
 * 工具集合
 **/
class QyNetUtilsTool {
    /**
     * Holds the dialog most recently built by showLoadingDialog. dismissLoadingDialog dismisses it
     * but keeps the reference, so it may point to a dialog that is already gone.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Built by the first doGet call and reused by every later call on this instance.
     */
    private var threadPool: ExecutorService? = null

    /**
     * Final output step for each piece of text that logPrintln produces. The prefix is added in
     * every case, but the vivo URL rewriting happens only inside the debug branch.
     */
    private fun debugPrintlnCore(msgStr: String) {
        var tmpLogStr = "=======QyNetRequester==Log==>${msgStr}"
        if (QyNetRequester.getInstance().isDebug) {
            // The "://" of http and https links is rewritten only on vivo ROMs, and only in debug
            // mode.
            if (RomUtils.isVivo()) {
                tmpLogStr = tmpLogStr.replace("http://", "http--", true)
                tmpLogStr = tmpLogStr.replace("https://", "https--", true)
            }
            println(tmpLogStr)
        }
        // Called even when debug is off, so the listener gets every log line. It receives the
        // rewritten text only when both the debug and vivo branches ran.
        onQyNetLogEventListener?.onEvent(tmpLogStr)
    }

    /**
     * Passing null key managers and null trust managers to init makes SSLContext use the platform
     * defaults. The tool argument is used only to log a failure, and in that case null is
     * returned.
     */
    private fun createSSLSocketFactory(tool: QyNetUtilsTool): SSLSocketFactory? {
        var sslSocketFactory: SSLSocketFactory? = null
        try{
            // On success the factory comes from this fresh TLS context. On any exception the
            // method returns null.
            val sc = SSLContext.getInstance("TLS")
            // 使用系统默认的证书校验
            sc.init(
                null,
                null,
                SecureRandom(),
            )
            sslSocketFactory = sc.socketFactory
        }catch (e:Exception){
            tool.logPrintln("=====createSSLSocketFactory===>Err:${e.message}")
        }
        return sslSocketFactory
    }


    private var sharedPreferences: SharedPreferences? = null

    /**
     * When set, this converter replaces the built-in decoding in execLogCheckConvert completely,
     * and its result is logged as it is.
     */
    var onQyReqLogCheckConverter: OnQyNetLogCheckConverter? = null

    private fun execLogCheckConvert(tmpLogStr: String?): String? {
        var convertedLogStr = tmpLogStr
        if(onQyReqLogCheckConverter != null){
            convertedLogStr = onQyReqLogCheckConverter!!.onCheckConvert(convertedLogStr)
        }else{
            try {
                if (convertedLogStr != null && convertedLogStr.isNotBlank()) {
                    if (Regex("%[0-9A-Fa-f]{2}").findAll(convertedLogStr).count() > 0) {
                        convertedLogStr = URLDecoder.decode(
                            URLDecoder.decode(
                                convertedLogStr,
                                StandardCharsets.UTF_8.toString()
                            ), StandardCharsets.UTF_8.toString()
                        )
                    } else if (convertedLogStr.contains("\\u")) {
                        // Group 1 holds the four hex digits. They are parsed in base 16 and turned
                        // into a char with Character.toChars.
                        convertedLogStr = convertedLogStr.replace(Regex("\\\\u([0-9A-Fa-f]{4})")) { match ->
                            // 上面括号内的内容为正则表达式，表示匹配 \u 后跟随的四位十六进制值
                            // 通过 match 获取匹配的内容，然后转换为对应的字符
                            String(Character.toChars(match.groups[1]!!.value.toInt(16)))
                        }
                    }
                }
            } catch (e: Exception) {
                // A decoding failure, such as a malformed % sequence, does not stop logging. The
                // original text is kept, with the error message in front of it.
                convertedLogStr = "(logCheckConvertErr:${e.message})${convertedLogStr}"
            }
        }
        return convertedLogStr
    }

    /**
     * Receives every line that debugPrintlnCore produces, whatever the debug flag is. Long
     * messages arrive as several separate chunks.
     */
    var onQyNetLogEventListener: OnQyNetLogEventListener? = null

    /**
     * 设置中（meta-data "ApiHostOverride"）指定的API主机：设置后所有请求改发到该主机（保留路径和参数）
     */
    fun checkApiHostOverride(context: Context?, request: Request): Request {
        // The request is returned untouched when the context is null, the meta-data key is
        // missing, the value does not parse as an HttpUrl, or the lookup throws.
        val overrideUrl: HttpUrl = try {
            context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                ?.metaData?.getString("ApiHostOverride")?.toHttpUrlOrNull()
        } catch (e: Exception) {
            null
        } ?: return request
        // Only scheme, host and port come from the override; path, query and fragment stay as they
        // were. HttpUrl.port gives the scheme's default when none is written, so an https override
        // without a port sends the request to 443.
        return request.newBuilder().url(
            request.url.newBuilder().scheme(overrideUrl.scheme).host(overrideUrl.host).port(overrideUrl.port).build()
        ).build()
    }

    companion object {

        /**
         * Name of a storage key, kept as a constant so that every caller uses the same string.
         */
        const val KeyBackupDomainConfigJson = "KeyBackupDomainConfigJson"

        // 各主机响应设置的cookie：主机 -> (cookie名 -> "名=值")
        val curCookieMap = ConcurrentHashMap<String, MutableMap<String, String>>()

        /**
         * Read and written only inside the synchronized getInstance.
         */
        private var mInstance: QyNetUtilsTool? = null

        /**
         * This is a lazily created, synchronized process-wide singleton. curCookieMap and the pool
         * and dialog state live for the whole process.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): QyNetUtilsTool {
            if (mInstance == null) {
                mInstance = QyNetUtilsTool()
            }
            return mInstance!!
        }
    }

    /**
     * Caches the first non-null preferences object from the "qy_net_share" file; later calls
     * ignore the context they pass in. A null context leaves the cache empty, so the next call
     * tries again.
     */
    private fun getDefaultSharedPreferences(context: Context?): SharedPreferences? {
        if (sharedPreferences == null) {
            sharedPreferences = context?.getSharedPreferences("qy_net_share", Context.MODE_PRIVATE)
        }
        return sharedPreferences
    }


    fun getSharePreferenceStr(context: Context?, key: String?): String? {
        if (context == null) return null
        try {
            val sp = getDefaultSharedPreferences(context)
            // A missing key gives "" rather than null. Null is returned only for a null context or
            // a thrown exception.
            val dataStr = sp?.getString(key, "")
            return dataStr
        } catch (e: Exception) {
            logPrintln("getSharePreferenceStr:${e.message}")
        }
        return null
    }

    /**
     * Writes with commit(), which blocks the calling thread until the write is done. The boolean
     * is true whenever no exception was thrown; commit's own result is not read.
     */
    fun putSharePreferenceStr(context: Context?, key: String?, value: String?): Boolean {
        if (context == null) {
            return false
        }
        try {
            val sp = getDefaultSharedPreferences(context)
            val editor = sp?.edit()
            editor?.putString(key, value)
            editor?.commit()
            return true
        } catch (e: Exception) {
            logPrintln("putSharePreferenceStr:${e.message}")
        }
        return false
    }

    //删除数据
    fun removeSharePreferenceData(context: Context?, vararg keys: String): Boolean {
        // All keys are removed in one edit and one commit. Passing no keys still commits and
        // returns true.
        var ret = false
        if (context == null) {
            return ret
        }
        try {
            val sp = getDefaultSharedPreferences(context)
            val edit = sp?.edit()
            for (key in keys) {
                edit?.remove(key)
            }
            edit?.commit()
            ret = true
        } catch (e: Exception) {
            logPrintln("removeSharePreferenceData:${e.message}")
        }
        return ret
    }


    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    fun showMessageToast(context: Context?, msg: String, isLongShow: Boolean) {
        if (context == null) {
            return
        }
        val toast = Toast.makeText(
            context,
            msg,
            (if (isLongShow) Toast.LENGTH_LONG else Toast.LENGTH_SHORT),
        )
        toast.show()
    }

    /**
     * The pattern is date, underscore, then 24-hour time. A new SimpleDateFormat on each call
     * means no formatter is shared between threads.
     */
    fun generateCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
        val curDate = Date()
        return sdf.format(curDate);
    }


    /**
     * Null or empty json gives null before the class is checked. A null class throws on purpose,
     * so it goes through the same catch as a parse error: it is rethrown as RuntimeException when
     * isThrowErr is true, and otherwise logged and returned as null.
     */
    fun fromJson(json: String?, clazz: Class<*>?, isThrowErr: Boolean? = false): Any? {
        var clazz1: Class<*>? = clazz
        if (TextUtils.isEmpty(json)) {
            return null
        }
        try {
            if(null==clazz1){
                throw NullPointerException("null cannot be cast to non-null type java.lang.Class<*>")
            }
            // The check is on the simple name only, so any class named String gets the raw json
            // back without parsing.
            if(clazz1.simpleName == "String"){
               return json
            }else{
                val gson = GsonBuilder().create()
                // Gson maps the text onto the class by reflection. A mismatch, such as an array
                // where an object is expected, lands in the catch.
                return gson.fromJson(json, (clazz1 as Type))
            }
        } catch (e: Exception) {
            // The wrapped exception keeps the original cause and names the target class, or
            // "Empty" when no class was given.
            if (isThrowErr!!) {
                val tmpClazzName = clazz1?.canonicalName ?: "Empty"
                throw RuntimeException("Json Convert To ${tmpClazzName} Error, Please Check Bean Class is Correct!",e)
            } else {
                logPrintln("fromJson:${e.message}")
            }
            return null
        }
    }

    /**
     * 数据转实体
     */
    fun <T> fromJson(json: String?, type: Type?, isThrowErr: Boolean? = false): T? {
        var type1: Type? = type
        // Unlike the Class overload, a null type returns null at once and never throws, even when
        // isThrowErr is true.
        if (TextUtils.isEmpty(json) || type1 == null) {
            return null
        }
        try {
            if(json != null){
                // The raw json is returned only when the type is String itself. Generic types
                // such as List<String> go through Gson.
                if(type1 == String::class.java){
                    return json as T
                }
            }
            val gson = Gson()
            return gson.fromJson(json, type1)
        } catch (e: Exception) {
            if (isThrowErr!!) {
                throw RuntimeException("Json Convert To ${type1} Error, Please Check Bean Class is Correct!",e)
            } else  {
                logPrintln("fromJson:${e.message}")
            }
        }
        return null
    }


    /**
     * Gson writes a null src as the text "null", so null is returned only when serialization
     * throws.
     */
    fun toJson(src: Any?): String? {
        try {
            val gson = GsonBuilder().create()
            return gson.toJson(src)
        } catch (e: Exception) {
            logPrintln("toJson:${e.message}")
        }
        return null
    }


    /**
     * 展示Loading视图
     */
    fun showLoadingDialog(curActivity: Activity?, loadingMsg: String? = null) {
        // Returns quietly when the activity is null, finishing or destroyed, so no dialog is
        // attached to a dead window.
        try {
            if (null == curActivity || curActivity.isFinishing || curActivity.isDestroyed) {
                return
            }
            // The dialog is built on the UI thread, so this may be called from any thread. A
            // previous dialog on the same screen is dismissed before loadingDialog is replaced.
            curActivity.runOnUiThread {
                // AlertDialog wraps the activity in a theme wrapper, so the base context shows
                // which activity owns the old dialog. A dialog that belongs to another activity is
                // not dismissed here; its reference is simply replaced.
                if ((loadingDialog?.context as? ContextWrapper)?.baseContext === curActivity) dismissLoadingDialog()
                // The builder is given no layout; the content is set after show() further down.
                loadingDialog = AlertDialog.Builder(curActivity).create()
                // ColorDrawable() with no color is transparent, so only the spinner and message
                // are visible.
                loadingDialog?.window?.setBackgroundDrawable(ColorDrawable())
                loadingDialog?.setCancelable(false)
                // Returning true for BACK and SEARCH consumes those keys. Together with
                // setCancelable(false), only dismissLoadingDialog can close the dialog.
                loadingDialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                    (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
                })
                // show() runs before setContentView, so the custom layout replaces the content the
                // AlertDialog installs when it is first shown.
                loadingDialog?.show()

                val llMain = LinearLayout(curActivity)
                llMain.apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                    addView(CustomLoadingView(curActivity))

                    if (loadingMsg != null && loadingMsg.isNotBlank()) {
                        val loadingMsgView = TextView(curActivity)
                        loadingMsgView.apply {
                            text = loadingMsg
                            gravity = Gravity.CENTER
                            textSize = 16f
                            setTextColor(0xFFCCCCCC.toInt())
                            isSingleLine = false
                            setPadding(
                                dip2px(curActivity, 10f),
                                dip2px(curActivity, 5f),
                                dip2px(curActivity, 10f),
                                dip2px(curActivity, 5f),
                            )
                            val lp = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            ).apply {
                                topMargin = dip2px(curActivity, 5f)
                            }
                            addView(this, lp)
                        }
                    }
                }
                val rlMain = RelativeLayout(curActivity)
                rlMain.addView(llMain, RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.addRule(RelativeLayout.CENTER_IN_PARENT)
                })

                // The RelativeLayout centres the spinner and optional message inside the dialog
                // window.
                loadingDialog?.setContentView(rlMain)
                loadingDialog?.setCanceledOnTouchOutside(false)
            }
        } catch (e: Exception) {
            logPrintln("showLoadingDialog:${e.message}")
        }
    }

    /**
     * Safe to call when nothing is showing. Exceptions from dismissing a dialog whose window is
     * gone are only logged.
     */
    fun dismissLoadingDialog() {
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            logPrintln("dismissLoadingDialog:${e.message}")
        }
    }


    /**
     * A spinner driven by a repeating CountDownTimer. Each tick moves startAngle and redraws. A
     * grey 330° outer arc turns one way while a red 60° inner arc, drawn at the mirrored angle,
     * turns the other way.
     */
    private class CustomLoadingView : View {

        constructor(context: Context?) : super(context) {
            init()
        }

        //计时器
        private var countDownTimer: CountDownTimer? = null

        //计时时间
        private val countDownTimeTotal = 1500

        //画笔
        private var paint: Paint? = null

        /**
         * Default size for the first measure. onMeasure overwrites both sizes, and onDraw uses
         * them as the drawing bounds.
         */
        private var defaultWidth = 200

        private var defaultHeight = 300

        //弧线内外颜色
        private val outsideArcColor = 0xFFCCCCCC.toInt()

        private val insideArcColor = 0xFFFF0000.toInt()

        //弧线内外大小
        private val outsideArcWidth = 15.0f
        private val insideArcWidth = 15.0f

        //弧形外圈角度
        private val outsideArcAngle = 330f

        //弧形内圈角度
        private val insideArcAngle = 60f

        /**
         * Angle where the outer arc starts at the beginning of each 1500 ms cycle. Angles are
         * measured clockwise from 3 o'clock.
         */
        private val defaultStartAngle = 105f

        //开始角度
        private var startAngle = defaultStartAngle

        /**
         * Standard measure resolution. For example, AT_MOST 150 with a default of 200 gives 150,
         * and UNSPECIFIED gives 200.
         */
        private fun dealReadSize(measureSpec: Int, defaultSize: Int): Int {
            val mode = MeasureSpec.getMode(measureSpec)
            val size = MeasureSpec.getSize(measureSpec)
            return when (mode) {
                MeasureSpec.EXACTLY -> size
                MeasureSpec.UNSPECIFIED -> defaultSize
                MeasureSpec.AT_MOST -> min(defaultSize, size)
                else -> 0
            }
        }

        /**
         * Called from the constructor, when countDownTimer is still null, so the cleanup block is
         * skipped on that path.
         */
        private fun init() {
            //停止计时
            countDownTimer?.also {
                it.cancel()

                it.onFinish()

                countDownTimer = null
            }

            // A 1500 ms timer that ticks every 10 ms. onFinish restarts it through the field, so
            // the spinner loops until the field is cleared or the timer is cancelled.
            val curUseSetCountDownTimer =
                object : CountDownTimer(countDownTimeTotal.toLong(), 10) {
                    //执行结束后重新开始
                    override fun onFinish() {
                        countDownTimer?.start()
                    }

                    //每10毫秒执行一次
                    override fun onTick(millisUntilFinished: Long) {
                        // per falls from 1 to 0 over a cycle. At 750 ms left, per is 0.5 and
                        // startAngle is 105 + 180 = 285. Near the end it approaches 465, which is
                        // the start position plus one full turn.
                        val per = millisUntilFinished.toFloat() / countDownTimeTotal
                        startAngle = defaultStartAngle
                        startAngle = (defaultStartAngle + (360 - (per) * (360)))
                        invalidate()
                    }
                }
            countDownTimer = curUseSetCountDownTimer

            countDownTimer?.start()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            paint = Paint()
            paint?.let {
                val padding = 10.0f
                val arcPath = Path()
                // 抗锯齿
                it.isAntiAlias = true
                it.style = Paint.Style.STROKE
                // 线宽
                it.strokeWidth = outsideArcWidth
                // 线条和线条交叉处
                it.strokeJoin = Paint.Join.ROUND
                // Paint.Cap.ROUND 线条结束点是圆形
                // Paint.Cap.SQUARE 线条结束点是矩形
                it.strokeCap = Paint.Cap.ROUND
                // The outer arc is inset 10 px inside the measured square and sweeps 330°
                // clockwise from startAngle.
                it.color = outsideArcColor
                //外圈
                arcPath.addArc(padding, padding, defaultWidth - padding, defaultHeight - padding, startAngle , outsideArcAngle)
                canvas.drawPath(arcPath, it)
                it.reset()
                //内圈
                it.isAntiAlias = true
                it.style = Paint.Style.STROKE
                // 线宽
                it.strokeWidth = insideArcWidth
                // 线条和线条交叉处
                it.strokeJoin = Paint.Join.ROUND
                // Paint.Cap.ROUND 线条结束点是圆形
                // Paint.Cap.SQUARE 线条结束点是矩形
                it.strokeCap = Paint.Cap.ROUND
                it.color = insideArcColor
                // The inner arc is inset by 3 × 10 + 15 = 45 px. It starts at 360 − startAngle and
                // sweeps −60°, which is counter-clockwise, so it moves against the outer arc.
                canvas.drawArc(padding * 3 + outsideArcWidth, padding * 3 + outsideArcWidth, defaultWidth - (padding * 3 + outsideArcWidth), defaultHeight - (padding * 3 + outsideArcWidth), 360-(startAngle), -(insideArcAngle), false, it)
            }
        }

        /**
         * The result is always square, using the smaller side. Because the defaults are
         * overwritten, a later UNSPECIFIED pass reuses the last size. For example, 200 × 300
         * becomes 200 × 200.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            defaultWidth = dealReadSize(widthMeasureSpec, defaultWidth)
            defaultHeight = dealReadSize(heightMeasureSpec, defaultHeight)
            if (defaultHeight > defaultWidth) {//比较宽高 取较小的做正方形
                defaultHeight = defaultWidth
            } else {
                defaultWidth = defaultHeight
            }
            setMeasuredDimension(defaultWidth, defaultHeight)
        }

        /**
         * Restarts the cycle from the full 1500 ms each time the view is attached.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            countDownTimer?.cancel()
            countDownTimer?.start()
        }

        /**
         * Cancelling on detach stops invalidate() calls on a view that is no longer shown.
         */
        override fun onDetachedFromWindow() {
            countDownTimer?.cancel()
            super.onDetachedFromWindow()
        }

        /**
         * onFinish restarts the timer, and cancel then stops it again. Clearing the field keeps
         * any later onFinish from restarting it.
         */
        fun setFinish() {
            countDownTimer?.also {
                it.onFinish()
                it.cancel() //停止计时
                countDownTimer = null
            }
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 → 28. A null context returns the dp value truncated.
     */
    fun dip2px(context: Context?, dpValue: Float): Int {
        if(null==context){ return dpValue.toInt() }
        val scale = context!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 检测当前运行的进程
     */
    fun getCurRunningTaskList(context: Context?): MutableList<ActivityManager.RunningAppProcessInfo>? {
        // Null when the context or ActivityManager is missing, when the system returns no list, or
        // when the call throws.
        var curRunningTaskList: MutableList<ActivityManager.RunningAppProcessInfo>? = null
        try {
            val curActivityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            curRunningTaskList = curActivityManager?.runningAppProcesses
        } catch (e: Exception) {
            if (QyNetRequester.getInstance().isDebug) {
                e.printStackTrace()
            }
        }
        return curRunningTaskList
    }

    fun isUrlLink(sourceStr: String?): Boolean {
        if (null == sourceStr || sourceStr.isBlank()) return false
        val newStr = sourceStr.lowercase()
        return newStr.startsWith("http://",true) || newStr.startsWith("https://",true)
    }

    fun isHttpsUrl(sourceStr: String?): Boolean {
        if (null == sourceStr || sourceStr.isBlank()) return false
        val tmpSourceStr = sourceStr.lowercase()
        // Only the "https" prefix is checked, so "://" is not required.
        return ( tmpSourceStr .startsWith("https",true))
    }

    /**
     * Looks up the process with curPid. It returns that process's name only when the name differs
     * from curProcessName, and null when they match, when no process has that pid, or when the pid
     * is null.
     */
    fun isRunningProcessTask(context: Context?,curPid: Int?,curProcessName: String? = null): String? {
        try {
            if(null==context){return null}
            val curRunningTaskList = getCurRunningTaskList(context)
            if (!curRunningTaskList.isNullOrEmpty()) {
                for (runningAppProcessInfo in curRunningTaskList) {
                    if (null!=curPid && runningAppProcessInfo.pid == curPid) {
                        return if (runningAppProcessInfo.processName != curProcessName) {
                            runningAppProcessInfo.processName
                        } else {
                            null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (QyNetRequester.getInstance().isDebug) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Runs a GET on the pool and reports through callBack on a pool thread, not the UI thread. The
     * callback gets a success flag, the status (−1024 when no status was read), the response
     * headers and the body text or an error text.
     */
    fun doGet(
        urlString: String,
        userAgent: String? = null,
        headers: Map<String, String>? = null,
        callBack: (Boolean, code: Int, headers: Map<String, List<String>>?, retJsonStr: String?) -> Unit
    ){
        logPrintln("=====doGet===>请求Url:${urlString}")
        try {
            if(null==threadPool){
                // Ten threads with a bounded queue of ten. When all threads are busy and the queue
                // is full, execute throws, the outer catch logs it, and callBack is never invoked.
                threadPool = ThreadPoolExecutor(
                    10,
                    10,
                    60,
                    TimeUnit.SECONDS,
                    ArrayBlockingQueue(10),
                )
            }
            threadPool?.execute {
                var connection: HttpURLConnection? = null
                // Marker value that is reported when the request fails before a status code is
                // read.
                var responseCode = -1024
                try {
                    val encodeUrl: URL = URL(urlString)

                    // This sets the process-wide default for every HttpsURLConnection, not only
                    // this one, and it runs again on each request.
                    HttpsURLConnection.setDefaultSSLSocketFactory(createSSLSocketFactory(this@QyNetUtilsTool))

                    connection = FirebasePerfUrlConnection.instrument(encodeUrl.openConnection()) as HttpURLConnection

                    connection.requestMethod = "GET"
                    connection.connectTimeout = 5000
                    connection.readTimeout = 8000
                    // 设置请求头
                    connection.setRequestProperty("Accept", "application/json")
                    // 设置请求头
                    connection.setRequestProperty("Content-Type", "application/json")
                    // Shared User-Agent and headers go first, so a userAgent or headers entry
                    // passed to this call replaces them, because setRequestProperty overwrites.
                    // Entries with empty keys or values are skipped.
                    val commonUserAgent = QyNetRequester.getInstance().commonUserAgent
                    if (!commonUserAgent.isNullOrBlank()) {
                        connection.setRequestProperty("User-Agent", commonUserAgent)
                    }
                    val commonHeaderMap = QyNetRequester.getInstance().commonHeaderMap
                    if (!commonHeaderMap.isNullOrEmpty()) {
                        commonHeaderMap.keys.forEach {
                            if(!TextUtils.isEmpty(it)){
                                if(!TextUtils.isEmpty(commonHeaderMap[it])){
                                    connection.setRequestProperty(it, commonHeaderMap[it])
                                }
                            }
                        }
                    }
                    if(!userAgent.isNullOrBlank()){
                        // 设置请求头
                        connection.setRequestProperty("User-Agent", userAgent)
                    }
                    if(!headers.isNullOrEmpty()){
                        headers.keys.forEach {
                            if(!TextUtils.isEmpty(it)){
                                if(!TextUtils.isEmpty(headers[it])){
                                    connection.setRequestProperty(it, headers[it])
                                }
                            }
                        }
                    }
                    // 发送请求并获取响应
                    responseCode = connection.responseCode
                    // Only 200 counts as success; any other status, including other 2xx codes, is
                    // read from errorStream. If errorStream is null, building the reader throws
                    // and the catch reports the failure.
                    val inputStream = if (responseCode == HttpURLConnection.HTTP_OK) {
                        connection.inputStream
                    } else {
                        connection.errorStream
                    }

                    val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
                    val response = StringBuilder()
                    // readLines drops line breaks, so a multi-line body is joined without
                    // separators.
                    reader.readLines().forEach {
                        response.append(it)
                    }
                    reader.close()
                    inputStream.close()
                    val responseStr = response.toString()
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        logPrintln("=====doGet===>成功数据(请求Url:${urlString}):${responseStr}")
                        callBack(true, responseCode, connection.headerFields.toMap(),responseStr)
                    } else {
                        logPrintln("=====doGet===>失败Code(请求Url:${urlString}):${responseCode}===>失败Msg:${responseStr}")
                        callBack(false,responseCode, connection.headerFields.toMap(), responseStr)
                    }
                }catch (e: Exception){
                    logPrintln("=====doGet===>异常Code(请求Url:${urlString}):${responseCode}===>异常Msg:${e.message}")
                    // The error text names the URL and the last known status. connection is null
                    // if the failure happened before it opened, in which case headers are null.
                    callBack(false, responseCode, connection?.headerFields?.toMap(), "(请求Url:${urlString})[${responseCode}]${e.message?:"Request Exception!"}")
                } finally {
                    // 断开连接
                    connection?.disconnect()
                }
            }
        }catch (e:Exception){
            logPrintln("doGet:${e.message}")
        }
    }

    /**
     * json转对象
     */
    fun fromJsonToObj(json: String?): JSONObject? {
        // Null or blank text gives null without parsing. Invalid JSON is logged and also gives
        // null.
        if (json == null || json.isBlank()) return null
        try {
            return JSONObject(json)
        } catch (e: Exception) {
            logPrintln("fromJsonToObj:${e.message}")
        }
        return null
    }

    /**
     * Only the subtype is checked, not the main type. "application/json" passes, but "text/css"
     * and "application/vnd.x+json" do not. HTML subtypes count only when isExcludingHtml is not
     * true.
     */
    fun isTextType(urlFlag: String?, mediaType: MediaType?, isExcludingHtml: Boolean? = false): Boolean {
        logPrintln("===(${urlFlag})==isTextType===mediaType===>${mediaType}===>subtype:${mediaType?.subtype}====>isExcludingHtml:$isExcludingHtml")
        if (null != mediaType) {
            val smallSubType = mediaType.subtype
            if(!smallSubType.isNullOrEmpty() && ( smallSubType == "text"
                    || smallSubType == "json"
                    || smallSubType == "xml"
                    || smallSubType == "plain"
                    || smallSubType == "x-www-form-urlencoded"
                        || (
                        (if(isExcludingHtml==true){ false }else{ isHtmlType(urlFlag, mediaType)})
                        )
                    )
            ){
                return true
            }
        }
        return false
    }

    /**
     * Matches the subtypes "html" and "webviewhtml" exactly; everything else, including null, is
     * false.
     */
    fun isHtmlType(urlFlag: String?, mediaType: MediaType?): Boolean {
        logPrintln("===(${urlFlag})==isHtmlType===mediaType===>${mediaType}===>subtype:${mediaType?.subtype}")
        if (null != mediaType) {
            val smallSubType = mediaType.subtype
            if(
                !smallSubType.isNullOrEmpty() && (
                smallSubType == "html"
                        || smallSubType == "webviewhtml"
                        )
            ){
                return true
            }
        }
        return false
    }

    /**
     * 根据响应内容中是否含有html标签判断
     */
    fun isHtmlType(urlFlag: String?, responseBodyStr: String?): Boolean {
        // A case-insensitive search of the body for an opening or closing html tag; content type
        // is not checked.
        val checkRet = if(responseBodyStr.isNullOrBlank()){ false }else{
            (responseBodyStr.lowercase().let { it.contains("<html") || it.contains("</html") })
        }
        logPrintln("===(${urlFlag})==isHtmlType===mediaType===exec responseBodyStr checkRet: $checkRet")
        return checkRet
    }

    /**
     * Log打印（支持打印所有数据）
     */
    fun logPrintln(tmpLogStr: String?) {
        // Every exception here is swallowed, so logging never breaks the caller.
        try {
            //解码Log（避免Unicode无法预览）
            val convertedLogStr = execLogCheckConvert(tmpLogStr)

            // Checked after conversion, so text that a custom converter turns into null or blank
            // is dropped.
            if (convertedLogStr.isNullOrBlank()) return
            // Pieces of 3950 characters keep each printed line below the usual logcat line limit.
            // For example, 8000 characters give ceil(2.03) = 3 pieces: 0–3950, 3950–7900 and
            // 7900–8000.
            if(convertedLogStr.length>3950){
                //超过3950字符时分段打印
                val maxPerLineNum = 3950
                // 以3950.0做除法后向上取整，得出分段数
                val fCeil = ceil(convertedLogStr.length/3950.0)

                // Each piece gets its own numbered prefix and goes separately to debugPrintlnCore
                // and the listener.
                for (i in 0 until fCeil.toInt()){
                    debugPrintlnCore("超长第${i+1}行:${convertedLogStr.substring(i*maxPerLineNum, min(((i+1)*maxPerLineNum), convertedLogStr.length))}")
                }
            }else{
                debugPrintlnCore(convertedLogStr)
            }
        } catch (e: Exception) { }
    }


}
