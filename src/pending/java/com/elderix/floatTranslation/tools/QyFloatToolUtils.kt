/*
 * Gathers small device and app helpers behind one lazily created shared instance: delayed
 * callbacks on the main thread, status and navigation bar heights, system property and orientation
 * checks, process and foreground-app lookups, explicit activity launches, and chunked logging.
 * Most helpers reach the running app through QyFloatTranslate.curInstance(). When that is missing,
 * or a system call fails, they fall back to a neutral result such as null, 0, -1 or false. Log
 * output goes through logPrintln to the single shared listener, so setting it on the shared
 * instance affects every caller.
 */
package com.elderix.floatTranslation.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.provider.Settings

import com.elderix.floatTranslation.QyFloatTranslate
import com.elderix.floatTranslation.listener.OnFloatTranslateLogListener

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import kotlin.math.ceil

class QyFloatToolUtils {
    /**
     * Receives every chunk passed to debugPrintlnCore, whether or not stdout printing is on.
     * Because the instance is shared, one listener serves all callers.
     */
    var onFloatTranslateLogListener: OnFloatTranslateLogListener? = null

    /**
     * 在主线程延迟执行回调，无延迟或无主线程Looper时直接执行
     * */
    fun delayExecute(delayMill:Long, callBack: () -> Unit){
        try {
            logPrintln("==delayExecute==delayMill:$delayMill")
            // The looper comes from the app held by QyFloatTranslate. With no instance or no app,
            // the callback runs at once on the calling thread instead of being posted.
            var looper = QyFloatTranslate.curInstance()?.qyApplication?.mainLooper
            if(delayMill>0 && looper !=null){
                Handler(looper).postDelayed({callBack()}, delayMill)
            }else{
                logPrintln("==delayExecute==skip:$delayMill")
                callBack()
            }
        }catch (e:Exception){
            // Exceptions thrown by an inline callback end up here and are only logged. A posted
            // callback runs later, outside this try.
            logPrintln("==delayExecute==err:${e.message}")
        }
    }

    fun getNavigationHeight(context: Context): Int {
        return try {
            // Returns 0 when the platform has no such dimen and -1 when the lookup throws, so
            // callers can tell a missing bar from a failure.
            val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    private fun getPhoneSysProp(phoneSysFlag: String): String? {
        var ret: String? = null
        var reader: BufferedReader? = null
        try {
            // Runs the shell getprop command and keeps only the first output line. Any failure
            // yields null.
            val p = Runtime.getRuntime().exec("getprop $phoneSysFlag")
            reader = BufferedReader(
                InputStreamReader(p.inputStream),
                1024
            )
            ret = reader.readLine()
        } catch (ex: java.lang.Exception) {
            return null
        } finally {
            try {
                reader?.close()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return ret
    }

    private fun getStatusHeight(context:Context):Int {
        var statusHeight = -1
        try {
            // This fallback reads the resource id stored in the internal status_bar_height field,
            // then resolves it to pixels. The result stays -1 if any step throws.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val o = clazz.newInstance()
            val height = clazz.getField("status_bar_height")[o].toString().toInt()
            statusHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusHeight
    }

    fun getStatusBarHeightCompat(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getDimensionPixelOffset truncates rather than rounds. When it gives 0 or less, the
        // reflection path is tried, so the result can still be -1.
        var result = if (resourceId > 0) context.resources.getDimensionPixelOffset(resourceId) else 0

        if(result<=0){
            result = getStatusHeight(context)
        }
        return result
    }

    val isGooglePhone:Boolean
        get() {
            // Both brand and manufacturer must contain "google", ignoring case. The manufacturer
            // is read only after the brand matches, and each access starts new getprop processes.
            val mPhoneSysProp = getPhoneSysProp("ro.product.brand")
            val mBrand = mPhoneSysProp?.lowercase()?.contains("google") == true
            if (mBrand) {
                val mPhoneSysProp2 = getPhoneSysProp("ro.product.manufacturer")
                if (mPhoneSysProp2?.lowercase()?.contains("google") == true) {
                    return true
                }
            }
            return false
        }

    val isLandscape: Boolean
        get() {
            // Returns false when no translate instance or app is available, because a null
            // orientation never equals landscape.
            val orientation = QyFloatTranslate.curInstance()?.qyApplication?.resources?.configuration?.orientation
            return orientation == Configuration.ORIENTATION_LANDSCAPE
        }





    /**
     * Finds curPid among the running app processes and returns that process's name only when it
     * differs from curProcessName. It returns null when the pid is null or not found, when the
     * names match, or when the query throws. For example, pid 123 named com.a:remote, checked with
     * curProcessName com.a, returns com.a:remote.
     */
    fun isRunningProcessTask(context: Context?,curPid:Int?,curProcessName: String?=null):String? {
        // 当前运行的进程的名字
        if(context==null){
            return null
        }
        try {
            var apps = getCurRunningTaskList(context)
            if (apps != null && apps.isNotEmpty()) {
                for (app in apps) {
                    if (curPid != null && app.pid == curPid) {
                        //返回进程名
                        return if (app.processName != curProcessName) app.processName else null
                    }
                }
            }
        } catch (e: Exception) {
            // The stack trace prints only when the current configs report isDebug as true.
            val mDebug = QyFloatTranslate.curInstance()?.qyFloatConfigs?.isDebug==true &&(QyFloatTranslate.curInstance()==null || QyFloatTranslate.curInstance()?.qyFloatConfigs == null || true == QyFloatTranslate.curInstance()?.qyFloatConfigs?.isDebug)
            if(mDebug){
                e.printStackTrace()
            }
        }
        return null
    }





    private fun getCurRunningTaskList(context: Context?): List<ActivityManager.RunningAppProcessInfo>? {
        try{
            // A null context, a missing service or a throwing call all give null, which
            // isRunningProcessTask treats as no match.
            return (context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.runningAppProcesses
        }catch (e:Exception){
            e.printStackTrace()
            return null
        }
    }

    private fun debugPrintlnCore(msgStr:String,debug:Boolean) {
        var str = "=======QyFloatTranslate==Log==>$msgStr"
        // Text goes to stdout when no instance exists or debug is on. The listener is called in
        // every case, with the prefixed text and the caller's debug flag.
        if (QyFloatTranslate.curInstance() == null || true == QyFloatTranslate.curInstance()?.qyFloatConfigs?.isDebug) {
            println(str)
        }
        onFloatTranslateLogListener?.onLogMsg(debug, str)
    }
    @JvmOverloads
    fun logPrintln(logStr: String?,debug:Boolean=true) {
        if (logStr == null || logStr.isBlank() ) {
            return
        }
        // Failures while splitting or logging are swallowed, so logging never throws into the
        // caller.
        try{
            var logMessage = logStr
            // Long messages are cut into chunks of 3550 characters, each labelled with its index
            // starting at 1. For example, 8000 characters give ceil(8000/3550)=3 chunks: 0-3550,
            // 3550-7100 and 7100-8000.
            val maxLength = 3550
            if (logMessage.length > maxLength) {
                val chunkCount: Int = ceil(logMessage.length.toDouble() / maxLength).toInt() // 计算分块数量
                for (i in 0 until chunkCount) {
                    val max = maxLength * (i + 1)
                    if (max >= logMessage.length) {
                        debugPrintlnCore("超长第" + (i + 1) + "行:" + (logMessage.substring(maxLength * i)),debug)
                    } else {
                        debugPrintlnCore("超长第" + (i + 1) + "行:" + (logMessage.substring(maxLength * i, max)),debug)
                    }
                }
            } else {
                debugPrintlnCore(logMessage,debug)
            }
        }catch (e:Exception){

        }
    }


    private fun havePermissionUsageStats(context: Context): Boolean {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Only MODE_ALLOWED counts as permitted, and any other mode returns false. A missing
            // own package is treated as permitted.
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid,
                applicationInfo.packageName
            )
            (mode == AppOpsManager.MODE_ALLOWED)
        } catch (e: PackageManager.NameNotFoundException) {
            true
        }
    }

    /**
     * 查询应用在后台还是前台
     */
    @SuppressLint("WrongConstant")
    fun queryUsageStats(context: Context, packageName: String?): Boolean {
        if (packageName == null || packageName.isBlank()) {
            return false
        }
        //按最近使用时间排序
        class RecentUseComparator : Comparator<UsageStats> {
            /**
             * Sorts by lastTimeUsed in descending order, so index 0 is the most recently used
             * package. A null entry throws through the !! operators.
             */
            override fun compare(lhs: UsageStats?, rhs: UsageStats?): Int {
                val lastTimeUsed = lhs?.lastTimeUsed!!
                return if (lastTimeUsed > rhs?.lastTimeUsed!!) -1 else if (lhs?.lastTimeUsed == rhs?.lastTimeUsed) 0 else 1
            }
        }
        val usageStats = RecentUseComparator()
        val endTime = System.currentTimeMillis()
        val usageStatsManager = context.getSystemService("usagestats") as UsageStatsManager
        // Queries only the last ten seconds of usage.
        val queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, endTime - 1000 * 10, endTime)
        if (queryUsageStats != null && queryUsageStats.size != 0) {
            Collections.sort(queryUsageStats, usageStats)
            // The package counts as foreground when it has the latest lastTimeUsed in that window.
            val currentTopPackage = queryUsageStats[0].packageName
            return currentTopPackage == packageName
        } else {
            // When the result is empty and usage access is missing, this opens the access settings
            // screen with NEW_TASK and reports background. When access is granted, an empty result
            // falls through to true.
            if (!havePermissionUsageStats(context)) {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                return false
            }
        }
        return true
    }

    fun startActivity(extras: Bundle, clz: Class<out Activity?>) {
        // Prefers the current activity and falls back to the app context. The component's package
        // is that context's package name.
        var acct: Context? = QyFloatTranslate.curInstance()?.curActivity
        if (acct == null) {
            acct = QyFloatTranslate.curInstance()?.qyApplication
        }
        if (acct == null) {
            logPrintln("ActivityUtils context is null")
            return
        }
        startActivity(acct, extras, acct.packageName, clz.getName(), null)
    }


    /**
     * 跳转页面
     */
    private fun startActivity(context: Context, extras: Bundle?, pkg: String, cls: String, options: Bundle?) {
        val intent = Intent()
        if (extras != null) {
            intent.putExtras(extras)
        }
        // This is an explicit intent, so it resolves only to an activity named cls in package pkg.
        intent.component = ComponentName(pkg, cls)
        startActivity(intent, context, options)
    }


    private fun startActivity(intent: Intent, context: Context, options: Bundle?): Boolean {
        // An intent that does not resolve is logged and dropped instead of being launched. The
        // public overload ignores this boolean.
        val isAvailable = isIntentAvailable(intent)
        if (!isAvailable) {
            logPrintln("ActivityUtils intent is unavailable")
            return false
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if(context !is Activity){
            // 检查Activity的启动方式
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (options != null) {
            context.startActivity(intent, options)
        } else {
            context.startActivity(intent)
        }
        return true
    }

    private fun isIntentAvailable(intent: Intent): Boolean {
        return try {
            val curInstance = QyFloatTranslate.curInstance()
            // Resolution uses the app's package manager, so with no translate instance the intent
            // counts as unavailable.
            val packageManager = curInstance?.qyApplication?.packageManager
            val resolveInfo = packageManager?.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY)
            // Elvis binds tighter than >, so a null list counts as zero matches.
            resolveInfo?.size ?: 0 > 0
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private var mInstance: QyFloatToolUtils? = null

        @JvmStatic
        val instance: QyFloatToolUtils
            /**
             * The synchronized getter creates the instance on first access. Every later call from
             * any thread gets the same object and its listener.
             */
            @Synchronized get() {
                if (mInstance == null) {
                    mInstance = QyFloatToolUtils()
                }
                return mInstance!!
            }
    }
}
