/*
 * Holds the shared settings of a floating translation window, plus helpers used around it. init
 * stores the application, API domain, OCR app id and key, user agent, language key and token in
 * this singleton, and showToast does nothing until init has set application. show records the game
 * id and package name, then checks the float permission, and on Android 13+ the capture permission
 * too. If both pass it opens the window through TranslateFloatUtils, otherwise it first shows a
 * PermissionPopup that opens it later. dismiss reverses show.
 */
package com.elderix.floatTranslation

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.d_2

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.e_2
import com.lzf.easyfloat.permission.PermissionUtils
import com.elderix.floatTranslation.core.TranslateFloatUtils
import com.elderix.floatTranslation.views.PermissionPopup

import dl.b_2
import dl.c_2

import io.reactivex.l_2

import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.concurrent.TimeUnit

import no.a_2

import r8.n_2
import r8.o_2
import r8.s_2

object FloatTranslation {

    /**
     * Null until init runs; showToast returns early while it is null.
     */
    var application: Application? = null
    var userToken = ""     //用户登录token
    var clientLanguageKey = ""    //语言
    var packageName = "com.example.game" //游戏包名
    var urlDomain = "https://api.example"     //域名
    var userAgent = ""    //userAgent
    /**
     * Set only when show has to ask for permission, and cleared by dismiss.
     */
    var mPermissionPopup: PermissionPopup ? = null

    /**
     * 参数：
    userToken ： 用户登录token
    clientLanguageKey ： 用户 app 语言选择参数
    packageName ： 当前游戏的包名
    urlDomain : 后台域名
    baiduOcrAppId ： 百度ocr翻译的 appid
    baiduOcrAppKey ： 百度ocr翻译的 appKey
     */
    var BAIDUOCR_APPID = "YOUR_BAIDU_OCR_APP_ID"
    var BAIDUOCR_APPKEY = "YOUR_BAIDU_OCR_APP_KEY"
    var gameId = 1    //游戏id

    /**
     * Only stores values on the singleton. gameId and packageName are set later by show or
     * refreshGameData, not here.
     */
    fun init(application: Application, urlDomain:String, baiduOcrAppId:String, baiduOcrAppKey:String,  userAgent:String,  clientLanguageKey:String, userToken:String){
        FloatTranslation.application = application
        FloatTranslation.urlDomain = urlDomain
        BAIDUOCR_APPID = baiduOcrAppId
        BAIDUOCR_APPKEY = baiduOcrAppKey
        FloatTranslation.userAgent = userAgent
        FloatTranslation.clientLanguageKey = clientLanguageKey
        FloatTranslation.userToken = userToken
        log("urlDomain:$urlDomain BAIDUOCR_APPID:$baiduOcrAppId  userAgent:$userAgent clientLanguageKey:$clientLanguageKey")
    }

    /**
     * 延迟执行
     */
    @SuppressLint("CheckResult")
    fun delayExecute(delayMill: Long?, callBack: () -> Unit) :oo.c_2?{
        val disposable: oo.c_2? = null
        // When the delay is null, zero or negative, callBack runs at once on the caller's thread
        // and null is returned. Otherwise the value returned by subscribe is handed back and
        // callBack runs only when the timer of delayMill milliseconds fires.
        if (delayMill != null && delayMill > 0) {
          return  l_2.timer(delayMill, TimeUnit.MILLISECONDS)
                .observeOn(a_2.a())
                .subscribe({
                    callBack()
                })
        } else {
            callBack()
        }
        return  disposable
    }


    /**
     * 显示译文悬浮球
     */
    var showCallBack: (() -> Unit)? = null
    /**
     * callBack runs only after the floating window has been asked to show, either at once or from
     * the popup's action. It is also kept in showCallBack until dismiss clears it.
     */
    fun show(activity: d_2, gameId: Int, packageName: String, callBack: () -> Unit) {
        FloatTranslation.gameId = gameId
        this.packageName = packageName
        showCallBack = callBack
        val permissionsCodeFloat = PermissionUtils.checkPermission(activity)
        // Below Android 13 only the float permission is checked. From Android 13 on, the capture
        // permission must also pass.
        if (permissionsCodeFloat && (
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        TranslateFloatUtils.getInstance().checkCapturePermission()
                    } else {
                        true
                    })
        ) {
            TranslateFloatUtils.getInstance().showTranslateFloat(activity)
            callBack()
        } else {
            // The popup's action repeats the direct path: it shows the float and then runs
            // callBack. The popup is kept in mPermissionPopup as it is built.
            ek.e_2.a_2(activity).p(Color.parseColor("#FF272B37")).b(
                PermissionPopup(activity) {
                    TranslateFloatUtils.getInstance().showTranslateFloat(activity)
                    callBack()
                }.also {
                    mPermissionPopup = it
                }
            ).show()
            log("缺少权限")
        }
    }

    fun refreshUserToken(userToken: String) {
        FloatTranslation.userToken = userToken
    }

    fun refreshClientLanguageKey(clientLanguageKey: String) {
        FloatTranslation.clientLanguageKey = clientLanguageKey
    }


    fun refreshGameData(gameId: Int, packageName: String) {
        FloatTranslation.gameId = gameId
        FloatTranslation.packageName = packageName
    }


    /**
     * 隐藏翻译悬浮窗
     */
    fun dismiss() {
        // The capture permission is reset only on Android 13+, which matches the extra check in
        // show, so the next show asks for it again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            TranslateFloatUtils.getInstance()
                .resetCapturePermission()
        }
        // -1 marks that no game is active until show or refreshGameData sets a real id.
        gameId = -1
        TranslateFloatUtils.getInstance().dismiss()

        mPermissionPopup = null
        showCallBack = null
    }

    /**
     *  是否谷歌设备
     */
    fun isGooglePhone(): Boolean {
        // Both brand and manufacturer must contain "google", ignoring case, for true. A null
        // brand, or a null or non-matching manufacturer, gives false. Locale.ROOT keeps the
        // lowercasing independent of the device language.
        val mBrand = com.elderix.floatTranslation.tools.RomUtils.getPhoneSysProp("ro.product.brand")
        if (mBrand == null) return false
        val r = mBrand.lowercase(Locale.ROOT).contains("google")
        if (r) {
            val manufacturer =
                com.elderix.floatTranslation.tools.RomUtils.getPhoneSysProp("ro.product.manufacturer")
            if (manufacturer != null && manufacturer.lowercase(Locale.ROOT)
                    .contains("google")
            ) {
                return true
            }
        }
        return false
    }

    fun isShowing(): Boolean {
        return TranslateFloatUtils.getInstance().isShow
    }

    fun log(msg: String) {
    }

    private fun compatShowToast(context: Context, toast: Toast) {
        // Copies the toast's gravity, x and y offsets, and whether its duration is LENGTH_LONG
        // onto the chain started by ToastUtils.n(). If the toast has no custom view, the method
        // stops before r is called.
        var builder = ToastUtils.n()
            .q(
                toast.gravity,
                toast.xOffset,
                toast.yOffset
            )
            .p(toast.duration == Toast.LENGTH_LONG)
        val view = toast.view ?: return
        builder.r(view)
    }

    fun showToast(msg: String) {
        try {
            // Needs init to have set application and a non-empty message, otherwise nothing is
            // shown. Any exception inside is caught and only printed.
            val activity = application ?: return
            if (TextUtils.isEmpty(msg)) return
            s_2.l channel@{
                val toastView =
                    LayoutInflater.from(activity).inflate(c_2.c, null)
                val textMsg = toastView.findViewById<TextView>(b_2.m)
                textMsg.text = msg
                textMsg.maxWidth = n_2.a() - o_2.a(80f)
                val toastBox = Toast(activity)
                // Placed at the bottom centre with no offset and a short duration, and these
                // settings are then copied by compatShowToast.
                toastBox.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                toastBox.duration = Toast.LENGTH_SHORT
                toastBox.view = toastView
                compatShowToast(
                    activity,
                    toastBox
                )
                // Together with the alpha animation below, this slides the view up into place
                // while it fades in, both over 300 ms at a constant rate.
                val anim: ObjectAnimator =
                    ObjectAnimator.ofFloat(toastView, "translationY", o_2.a(60f).toFloat(), 0f)
                anim.duration = 300
                anim.interpolator = LinearInterpolator()
                anim.start()
                val animAlpha: ObjectAnimator = ObjectAnimator.ofFloat(toastView, "alpha", 0f, 1f)
                animAlpha.duration = 300
                animAlpha.interpolator = LinearInterpolator()
                animAlpha.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun havePermissionUsageStats(context: Context): Boolean {
        try {
            // Checks whether this app's own uid and package are allowed the usage-stats operation.
            // Only MODE_ALLOWED counts as granted.
            return context.packageManager.getApplicationInfo(context.packageName, 0).run {
                val appOpsManager =
                    context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    this.uid,
                    this.packageName
                )
            } == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // If the app's own package lookup throws NameNotFoundException, the method falls through
        // to true.
        return true
    }

    /**
     * 查询是否位于前台
     */
    @SuppressLint("WrongConstant")
    fun queryUsageStats(context: Context, packageName: String?): Boolean {
        // A null or blank package name is reported as not in the foreground without querying usage
        // stats.
        if (packageName == null || packageName.isBlank()) {
            return false
        }
        // Orders by lastTimeUsed, newest first. For example, times 100, 300 and 200 sort to 300,
        // 200, 100, so index 0 is the most recently used app.
        class RecentUseComparator : Comparator<UsageStats?> {
            override fun compare(lhs: UsageStats?, rhs: UsageStats?): Int {
                return if (lhs!!.lastTimeUsed > rhs!!.lastTimeUsed) -1 else if (lhs.lastTimeUsed == rhs!!.lastTimeUsed) 0 else 1
            }
        }


        val intervalComparator = RecentUseComparator()
        // Only the last 10000 ms are queried, so an app not used in that window cannot come first.
        val end = System.currentTimeMillis()
        val usageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val stats = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            end - 10000,
            end
        )
        // An empty result with usage access granted is treated as being in the foreground. Without
        // access, the usage access settings page is opened in a new task and false is returned.
        if (stats == null || stats.size == 0) {
            if (!havePermissionUsageStats(context)) {
                //打开用户访问情况的设置页面
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                return false
            }
            return true
        }
        // After the sort, the result is true only when the most recently used package equals
        // packageName exactly.
        Collections.sort(stats, intervalComparator)
        val recentStatsPackageName = stats[0]?.packageName
        return recentStatsPackageName == packageName
    }



    /**
     * 保存bitmap 到文件
     * @param path 保存到哪个路径
     * @param name 名字
     * @param bitmap bitmap
     * @return 成功：文件, 失败：null
     */
    fun saveBitmapAsFile(path: String?, name: String, bitmap: Bitmap): File? {
        e_2.k("$path/$name")
        val fileImage: File?
        try {
            // A null path gives File(null, name), which treats name as the whole path.
            fileImage = File(path, name)
            val out = FileOutputStream(fileImage)
            // Always written as JPEG at quality 50, whatever the file name's extension is.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while creating, writing or closing the file returns null instead of a
            // File.
            return null
        }
        return fileImage
    }

}
