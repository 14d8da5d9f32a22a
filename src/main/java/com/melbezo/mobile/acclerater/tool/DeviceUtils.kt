/*
 * Collects device, channel, input-validation and helper routines in one singleton: OS detection
 * through reflection on vendor and hidden system classes, network-state callbacks, launching other
 * apps through the current top activity, Glide image loading, RxJava main-thread delays and a
 * blocking HTTP fetch. Only two fields hold state: the flag written by setEnabled and the
 * last-click timestamp read and rewritten by isRapidClick. Both are shared by every caller.
 * Callback-based methods differ in timing: some answer synchronously, some later on the main
 * thread, and the network check can answer many times.
 */
package com.melbezo.mobile.acclerater.tool

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import logging.AppLogger
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object DeviceUtils {
    /**
     * Read back through isEnabled, and stays false until setEnabled is called.
     */
    private var enabled = false
    /**
     * Starts at zero, so the first isRapidClick call always sees a huge gap and returns false.
     */
    private var lastClickTime: Long = 0L

    /**
     * True only when the vendor BuildEx class exists and its getOsBrand reports "Harmony" in any
     * case. A missing class or method, or any other throwable, gives false.
     */
    fun isHuawei(): Boolean {
        return try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            "Harmony".equals(
                buildExClass.getMethod("getOsBrand").invoke(buildExClass).toString(),
                ignoreCase = true
            )
        } catch (th: Throwable) {
            false
        }
    }

    /**
     * Android gives secondary processes a name of the form "package:suffix". An empty name from
     * getProcessName also counts as the main process.
     */
    fun isMainProcess(): Boolean {
        return !getProcessName().contains(":")
    }

    /**
     * Both operands are string literals, so the result is fixed and never depends on the device.
     */
    fun isGooglePlayDebug(): Boolean {
        return "googlePlay".startsWith("debug", true)
    }

    fun isValidPasswordLength(str: String): Boolean {
        // Inclusive bounds: a length of 18 passes and 19 fails. Only the length is checked.
        return str.length in 6..18
    }

    fun isInvalidAccount(str: String?, isSimplify: Boolean = true, simplifyOnlyNum: Boolean = true): Boolean {
        // Null or blank input is reported as not invalid.
        if (str.isNullOrBlank()) return false
        return if (isSimplify) {
            // True when the string holds a character outside the allowed ones. In a character
            // class, "|" is taken literally, so it is allowed too.
            val regex = if (simplifyOnlyNum) "[0-9|a-zA-Z]+" else """[0-9|a-zA-Z|@|.|_|\-]+"""
            Pattern.compile(regex).matcher(str).matches().not()
        } else {
            val regex = """[ _`~!@#\$%^&*()+=|{}':;',\[\].<>/?~！@#￥%……&*（）\-——+|{}【】‘；：”“’。，、？"]|\n|\r|\t"""
            // Reports invalid as soon as any listed symbol, a space or a line break appears
            // anywhere in the string. For example, "a b" returns true.
            Pattern.compile(regex).matcher(str).find()
        }
    }

    fun isValidPhone(phone: String?): Boolean {
        if (phone.isNullOrBlank()) return false
        // Only the length is checked, inclusive 7..11, and digits are not enforced.
        return phone.length in 7..11
    }

    fun isDisabled(): Boolean = false

    fun isTranssionBuild(): Boolean {
        return "googlePlay" == "transsion" || "googlePlay" == "transsionDebug"
    }

    fun isTranssionChannel(): Boolean {
        return AppConfig.platformTag == "transsion"
    }

    fun isHttpUrl(sourceStr: String?): Boolean {
        return when {
            sourceStr.isNullOrBlank() -> false
            sourceStr.lowercase(Locale.ROOT).startsWith("http://") -> true
            sourceStr.lowercase(Locale.ROOT).startsWith("https://") -> true
            else -> false
        }
    }

    @SuppressLint("CheckResult")
    fun checkNetworkAvailable(callBack: (Boolean) -> Unit) {
        // On API 30 only, a validated-network callback is registered. It can fire many times, once
        // for each network gained or lost. A failure to register is reported as available.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            try {
                val connectivityManager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build(),
                    object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            callBack(true)
                        }

                        override fun onLost(network: Network) {
                            callBack(false)
                        }
                    }
                )
            } catch (ex: Exception) {
                callBack(true)
            }
        } else {
            // On other API levels, ReactiveNetwork emits on every connectivity change, so the
            // callback repeats. The value is true only for the CONNECTED state.
            ReactiveNetwork.observeNetworkConnectivity(App.getContext()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { networkReplyEvent ->
                    val networkInfo = networkReplyEvent.state()
                    callBack(NetworkInfo.State.CONNECTED == networkInfo)
                }
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun startLauncherApp(needStartPkgName: String?, callBack: ((Boolean) -> Unit)?) {
        AppLogger.log("======startLauncherApp=====>needStartPkgName:$needStartPkgName====>activity:${ActivityUtils.getTopActivity()}")
        // The launch needs a foreground activity as its context. Without one, or without a package
        // name, the result is false at once.
        if (needStartPkgName.isNullOrBlank() || ActivityUtils.getTopActivity() == null) {
            AppLogger.log("======startLauncherApp=====>necessary param empty!")
            callBack?.invoke(false)
        } else if (GameManager.getPackageInfoOrNull(needStartPkgName) != null) {
            val fPackageManager = ActivityUtils.getTopActivity()!!.packageManager
            // Any exception thrown while resolving or starting the launch intent is caught and
            // reported as false.
            try {
                // 尝试获取指定包名的启动Intent
                val launchIntent = fPackageManager.getLaunchIntentForPackage(needStartPkgName)
                ActivityUtils.getTopActivity()!!.startActivity(launchIntent)
                callBack?.invoke(true)
            } catch (ex: Exception) {
                callBack?.invoke(false)
                ex.logException("startLauncherApp")
            }
        } else {
            AppLogger.log("======startLauncherApp=====>needStartPkg not install!")
            callBack?.invoke(false)
        }
    }

    fun injectScript(view: WebView?, jsContent: String) {
        var jsCode = "var script = document.createElement('script');"
        jsCode += "script.type = 'text/javascript';"
        jsCode += jsContent
        // The script prefix comes first and jsContent is appended after it. The whole text runs as
        // a javascript: URL, and nothing happens when view is null.
        view?.loadUrl("javascript:$jsCode")
    }

    fun hasGoogleServices(context: Context): Boolean {
        return arrayOf(
            "com.google.android.gsf", "com.google.android.gms", "com.android.vending"
        ).all {
            GameManager.getPackageInfoOrNull(it, context = context) != null
        }
    }

    @SuppressLint("PrivateApi")
    fun getProcessName(): String {
        // API 28 and later have a public call. Older versions read
        // ActivityThread.currentProcessName through reflection, and any failure becomes an empty
        // name.
        val name: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else try {
            @SuppressLint("PrivateApi") val activityThread = Class.forName("android.app.ActivityThread")
            val methodName = "currentProcessName"
            val getProcessName = activityThread.getDeclaredMethod(methodName)
            getProcessName.invoke(null) as? String
        } catch (e: Throwable) {
            null
        }
        return name ?: ""
    }

    @SuppressLint("CheckResult")
    fun delay(delayMill: Long?, callBack: () -> Unit): Disposable? {
        // A null, zero or negative delay runs the callback at once on the calling thread and
        // returns null, so there is nothing to cancel. For example, delay(300) runs the callback
        // on the main thread about 300 ms later, and disposing the result cancels it.
        return if (delayMill != null && delayMill > 0) {
            Observable.timer(delayMill, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    callBack.invoke()
                }
        } else {
            callBack.invoke()
            null
        }
    }

    fun loadPicture(picUrl: String, callBack: ((Drawable?) -> Unit)?) {
        Glide.with(App.getAppContext())
            .load(picUrl)
            .apply(RequestOptions())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transition(DrawableTransitionOptions().crossFade())
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                    callBack?.invoke(drawable)
                }

                // Empty because no view holds the drawable; it is only passed to the callback.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callBack?.invoke(null)
                }
            })
    }

    fun formatPhoneNumber(areaCode: String, phoneNumber: String): String{
        // For example, ("44", "12345") gives "+44-12345". Neither part is validated.
        return "+${areaCode}-${phoneNumber}"
    }

    fun getHardware(): String? {
        return Build.HARDWARE
    }

    fun getOsName(): String {
        return if (isHuawei()) "harmonyOs" else "android"
    }

    /**
     * Calls the hidden SystemProperties.get(String) through reflection. An empty value or any
     * throwable falls back to defaultValue.
     */
    private fun getSystemProperty(property: String, defaultValue: String): String {
        try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getDeclaredMethod("get", String::class.java)
            val value = method.invoke(spClz, property) as String
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return defaultValue
    }

    fun getAndroidVersion(): String? {
        return Build.VERSION.RELEASE
    }

    fun getHarmonyVersion(): String? {
        // Never null in practice, because an unset property comes back as "".
        return getSystemProperty("hw_sc.build.platform.version", "")
    }

    fun getOsVersion(): String{
        return if (isHuawei()) {
            // On a Harmony-branded device this is the platform version property. Everywhere else
            // it is the Android release string.
            getHarmonyVersion() ?: ""
        } else {
            Build.VERSION.RELEASE!!
        }
    }

    fun getDeviceModel(): String? {
        return Build.MODEL
    }

    fun getMetaDataString(context: Context, keyStr: String): String {
        var metaString = ""
        try {
            // param GET_META_DATA 获取元数据，即在 Manifest.xml 中注册的节点的内容
            val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // The result is "" when the app has no meta-data bundle, the key is absent or the
            // value is not a string. Lookup exceptions are logged and also give "".
            metaString = appInfo.metaData?.let {
                it.getString(keyStr)
            } ?: ""
        } catch (e: Exception) {
            e.logException()
        }

        return metaString
    }

    fun getNetStream(url: String): InputStream? {
        try {
            val urlPath: URL = URL(url)
            // Five-second limits for both connect and read. Running this on the main thread throws
            // NetworkOnMainThreadException, which the catch below turns into a null result.
            val connect: HttpURLConnection = (urlPath.openConnection() as HttpURLConnection).also {
                it.readTimeout = 5000
                it.connectTimeout = 5000
                it.requestMethod = "GET"
            }
            // The stream is returned only for HTTP 200, and the caller must close it. Any other
            // status gives null.
            if (connect.responseCode == 200) {
                return connect.inputStream
            }
        } catch (e: Exception) {
            AppLogger.error("====getNetStream====>获取网络地址出现异常，路径为：$url")
            e.logException()
        }

        return null
    }

    fun containsChinese(str: String?): Boolean {
        // True if at least one character in the range U+4E00 to U+9FA5 appears anywhere in the
        // string.
        val pattern = Pattern.compile("[\u4E00-\u9FA5]")
        val matcher = pattern.matcher(str)
        return matcher.find()
    }

    fun isEnabled(): Boolean = enabled == true

    fun isSupportedDevice(): Boolean = true

    fun isSupported(): Boolean = false

    fun isRestricted(): Boolean = false

    fun isBlocked(): Boolean = false

    fun isValidEmail(email: String?): Boolean {
        if (email.isNullOrBlank()) return false
        try {
            // The length must be within 6..40 inclusive before the pattern runs. Because find is
            // used, a string that merely contains an address somewhere will pass.
            if (email.length > 40 || email.length < 6) {
                return false
            }
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).find()
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Returns true when less than 800 ms have passed since the previous call. The timestamp is
     * updated on every call, including rejected ones. For example, calls at t=0, 500 and 1400
     * return false, true and false, because the last gap is 900 ms.
     */
    fun isRapidClick(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val timeSinceLastClick = currentTimeMillis - lastClickTime
        val isClickTooFast = timeSinceLastClick < 800
        lastClickTime = currentTimeMillis
        return isClickTooFast
    }

    fun isGooglePlayChannel(): Boolean {
        // Compares the runtime platform tag, unlike the literal-only build checks above.
        return AppConfig.platformTag == "google"
    }
}
