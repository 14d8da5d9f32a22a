/*
 * Collects helpers used by a network-acceleration component, reached through the synchronized
 * `getInstance` singleton. They classify the active connection, register and unregister a
 * cellular-preferring network request, and bind sockets to the `Network` that request yields. They
 * also provide file and cache-path utilities, process and activity inspection, hex and AES log
 * encoding, and chunked log printing. `registerMobileNetwork` hands its callback object out
 * through `onNetworkMonitorCallback`. That same object must later be given to
 * `unregisterMobileNetwork` to stop the request. Most methods catch their own exceptions and
 * return null, false or a default label instead of throwing.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.net.Network
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.charset.Charset
import java.util.Locale

class NetworkUtils {

    /**
     * These labels are the values `getNetworkType` and `getWifiBand` return, so callers compare
     * against them rather than raw transport constants.
     */
    @JvmField
    val wifiName: String = "Wi-Fi"
    @JvmField
    val wifi5gName: String = "Wi-Fi-5G"
    @JvmField
    val wifi24gName: String = "Wi-Fi-2.4G"
    @JvmField
    val network3g: String = "3G"
    @JvmField
    val network2g: String = "2G"
    @JvmField
    val network4g: String = "4G"
    @JvmField
    val network5g: String = "5G"
    @JvmField
    val unknownNetwork: String = "unknown"

    /**
     * Returns a label for the active network, or `unknownNetwork` when the context is null,
     * nothing is connected or an exception is thrown. A null `activeNetworkInfo` makes the `!!`
     * throw inside the try, which lands in the same fallback.
     */
    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context?): String {
        var networkType = unknownNetwork
        if (context == null) return networkType

        try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as android.net.wifi.WifiManager?
            val wifiInfo = wifiManager?.connectionInfo

            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo!!
            if (!networkInfo.isConnected) {
                return networkType
            }
            val type: Int = networkInfo.type
            val subTypeName = networkInfo.subtypeName
            // Transport types other than mobile and Wi-Fi leave `networkType` at `unknownNetwork`.
            when (type) {
                android.net.ConnectivityManager.TYPE_MOBILE -> {

                    val subType = networkInfo.subtype
                    // Maps subtype codes to generations exactly as listed, for example 13 gives
                    // "4G" and 7 gives "2G". Unlisted codes fall to the name check below.
                    networkType = when (subType) {
                        13 -> network4g
                        20 -> network5g
                        1, 2, 4, 7, 11 -> network2g

                        3, 5, 6, 8, 9, 10, 12, 14, 15 -> network3g
                        else -> {
                            // 需要再判断一次
                            // 例如GSM系统的数据业务类标分为GPRS（2.5G），EDGE（2.75G）和WCDMA（3G），
                            var otherNetworkType = if (subTypeName.equals(
                                    "TD-SCDMA",
                                    true
                                ) || subTypeName.equals("WCDMA", true) || subTypeName.equals(
                                    "CDMA2000",
                                    true
                                )
                            ) network3g else subTypeName
                            // For an unlisted subtype whose name is not one of the three 3G names,
                            // the raw subtype name itself becomes the result instead of a fixed
                            // label.
                            otherNetworkType
                        }
                    }
                }

                android.net.ConnectivityManager.TYPE_WIFI -> {

                    // Without WifiManager or connection info the generic "Wi-Fi" label is used.
                    // Otherwise the frequency picks the band via `getWifiBand`.
                    networkType = wifiInfo?.frequency?.let { getWifiBand(it) } ?: wifiName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return networkType
    }

    /**
     * Strips leading and trailing characters whose code is at most a space, for example "  ab\t"
     * becomes "ab". Null and empty input are returned unchanged, and an all-whitespace string
     * becomes empty.
     */
    fun trim(str: String?): String? {
        var str = str
        if (str == null || str.length == 0) {
            return str
        }
        var len = str.length
        var st = 0
        val chars: CharArray = str.toCharArray()
        // The second loop also checks `st < len`, so an all-whitespace string stops with `st ==
        // len` rather than crossing over.
        while (st < len && chars.get(st) <= ' ') {
            st++
        }
        while (st < len && chars.get(len - 1) <= ' ') {
            len--
        }
        if (st > 0 || len < str.length) {
            str = str.substring(st, len)
        }
        return str
    }

    /**
     * Detects the platform by probing for a class. A `ClassNotFoundException` is caught and yields
     * false.
     */
    fun isHarmonyOs(): Boolean {
        return try {
            Class.forName("ohos.utils.system.SystemCapability")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Like the other cache-path helpers, this only builds a path under the context's cache
     * directory and does not touch the file. With a null context the prefix becomes the text
     * "null".
     */
    fun getOtherMultiLinkCacheConfigPath(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}/accOtherMultiLinkCacheConfig.txt"
    }

    fun getSessionInfoCacheConfigPath(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}/accSessionInfoJsonCacheConfig.txt"
    }

    fun getSplitFlowCacheConfigPath(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}/accSplitFlowCacheConfig.txt"
    }

    fun getPureSplitFlowCacheConfigPath(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}/pureSplitFlowCacheConfig.txt"
    }


    /**
     * Copies through Java serialization, so the object graph must be Serializable. If writing or
     * reading fails, the original reference is returned instead of a copy.
     */
    fun <T> deepCopy(obj: T?): T? {
        if (obj == null) return null
        return try {
            val bao = ByteArrayOutputStream()
            val oos = ObjectOutputStream(bao)
            oos.writeObject(obj)
            val bai = ByteArrayInputStream(bao.toByteArray())
            val ois = ObjectInputStream(bai)

            ois.readObject() as T?
        } catch (e: Exception) {
            e.printStackTrace()
            obj
        }
    }

    /**
     * The ranges exclude their upper bounds. 2412 gives "Wi-Fi-2.4G", 5180 gives "Wi-Fi-5G", and
     * 2500 or 6000 fall back to "Wi-Fi".
     */
    fun getWifiBand(freq: Int): String {
        if (freq in 2401 until 2500) {
            return wifi24gName
        } else if (freq in 4901 until 5900) {
            return wifi5gName
        } else {
            return wifiName
        }
    }


    fun getTopActivityName(context: Context?, logCallback: ((msg: String) -> Unit)? = null): String? {
        if (context == null) return null
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            // Takes the first of at most one running task. An empty list throws an index error,
            // which the catch turns into null.
            val activityManagerRunningTaskInfo = activityManager.getRunningTasks(1)[0]
            val componentName = activityManagerRunningTaskInfo.topActivity
            logCallback?.invoke("====getTopActivityName======>${componentName?.className}")
            componentName?.className
        } catch (e: Exception) {
            logCallback?.invoke("====getTopActivityName===Err===>${e.message}")
            null
        }
    }

    /**
     * Each byte becomes two uppercase hex digits, so 0x0A becomes "0A" and -1 becomes "FF". Null
     * or empty input returns null, not an empty string.
     */
    fun bytesToHex(srcByteAry: ByteArray?): String? {
        if (srcByteAry == null || srcByteAry.isEmpty()) return null

        val stringBuilder = StringBuilder()
        for (byte in srcByteAry) {
            var hv: String = Integer.toHexString(byte.toInt() and 0xFF).uppercase(Locale.getDefault())
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * With a null context the safe call and nullable cast give null, and null is returned without
     * an exception.
     */
    fun getRunningAppProcesses(context: Context?): MutableList<android.app.ActivityManager.RunningAppProcessInfo>? {
        try {
            val activityManager =
                context?.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager?
            val ps = activityManager?.runningAppProcesses
            return ps
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Each of the three branches calls `finishCallback` once: a null context, a null callback, or
     * after the unregister attempt. The `finally` ensures a thrown unregister error still
     * finishes.
     */
    fun unregisterMobileNetwork(
        context: Context?,
        mNetworkCallback: android.net.ConnectivityManager.NetworkCallback?,
        logCallback: ((msg: String) -> Unit)?,
        finishCallback: () -> Unit
    ) {
        if (context == null) {
            finishCallback.invoke()
            return
        }
        logCallback?.invoke("unregisterMobileNetwork enter mNetworkCallback:${mNetworkCallback}")
        if (mNetworkCallback != null) {
            try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(mNetworkCallback)
                }
            } catch (e: Exception) {
                logCallback?.invoke("unregisterMobileNetwork exception:${e.message}")
            } finally {
                finishCallback.invoke()
            }
        } else {
            finishCallback.invoke()
        }
    }

    /**
     * Silently returns without any callback when the context or ConnectivityManager is null. If
     * `requestNetwork` throws, the error is logged and `onNetworkMonitorCallback` is never called.
     */
    fun registerMobileNetwork(
        context: Context?,
        isTransportWifi: Boolean?,
        logCallback: ((msg: String) -> Unit)?,
        onNetworkMonitorCallback: (networkCallback: android.net.ConnectivityManager.NetworkCallback) -> Unit,
        onNetworkCallback: (network: Network?) -> Unit
    ) {
        if (context == null) return
        logCallback?.invoke("registerMobileNetwork enter isTransportWifi:${isTransportWifi}")
        try {
            val connectivityManager =
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?)
                    ?: return
            /**
             * 注册网络回调函数，获取网络状态变化回调通知
             */
            val mCallback = MobileNetworkCallback(
                logCallback = logCallback,
                isTransportWifi = isTransportWifi,
                onNetworkCallback = onNetworkCallback
            )

            // Cellular is always requested, and Wi-Fi is added only when `isTransportWifi` is
            // true. Both share the INTERNET capability requirement.
            val request =
                android.net.NetworkRequest.Builder()
                    .addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) // 支持移动数据服务
                    .apply {
                        if (isTransportWifi == true) {
                            addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                        }
                    }
                    .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()

            connectivityManager.requestNetwork(request, mCallback)

            // The caller must keep this callback to pass it to `unregisterMobileNetwork`.
            // Otherwise the request stays registered.
            onNetworkMonitorCallback.invoke(mCallback)
            logCallback?.invoke("registerMobileNetwork registered")
        } catch (e: Exception) {
            logCallback?.invoke("registerMobileNetwork exception:${e.message}")
        }
    }

    /**
     * The logger is fetched before the null-context check, so the entry message prints even when
     * nothing is built. The small icon is set only when the logger supplies a drawable.
     */
    @SuppressLint("InlinedApi", "ObsoleteSdkInt")
    fun generateFirstStartNotify(
        context: Context?,
        callBack: (Notification, Int, String, String, Int, String?, Boolean, Boolean, Boolean) -> Unit
    ) {
        val logger = ModuleLoader.load(ModuleLoader.SERVICE_MODULE) as Logger2?
        logger?.debugPrintln("==generateFirstStartNotify======>enter")
        if (context == null) return

        val mbuilder =
            androidx.core.app.NotificationCompat.Builder(context, "QyAccSdkId")
                .apply {
                    logger?.getDrawableIcon("ic_stat_vpn")?.let { setSmallIcon(it) }
                    setContentTitle("")
                    setOngoing(true)
                    setOnlyAlertOnce(true)
                    setCategory("service")
                    setShowWhen(true)
                }

        val notification = mbuilder.build()

        // The built notification is handed over with a fixed set of arguments, the channel id
        // string repeated among them. This method does not post it.
        callBack.invoke(
            notification,
            0,
            "QyAccSdkId",
            "QyAccSdk加速",
            2,
            null,
            false,
            false,
            true
        )
    }

    /**
     * Optionally encrypts first, then skips null or blank output. Every exception is swallowed, so
     * this never throws.
     */
    fun printLog(msg: String?, isLogEncrypt: Boolean?) {
        try {
            val log = if (isLogEncrypt == true) encryptAes(msg) else msg
            if (!log.isNullOrBlank()) {
                if (log.length > 3550) {
                    val maxLogSize = 3550
                    // Prints ceil(length / 3550) chunks. For 8000 characters that is three chunks,
                    // covering 0–3550, 3550–7100 and 7100–8000, with the last end clamped to the
                    // length.
                    for (index in 0 until Math.ceil((log.length.toDouble() / maxLogSize.toDouble()).toDouble()).toInt()) {
                        val start = index * maxLogSize
                        var end = (index + 1) * maxLogSize
                        end = if (end > log.length) log.length else end
                        println("=======QyAccelerator==Log==>超长第${index + 1}行:${log.substring(start, end)}")
                    }
                } else {
                    println("=======QyAccelerator==Log==>$log")
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 检查进程是否存在
     */
    fun checkProcessExists(context: Context?, curProcessName: String?) = try {
        // Exact name match against the running processes. A null context, blank name, or null or
        // empty process list returns false.
        var isFind = false
        if (context != null && !curProcessName.isNullOrBlank()) {

            val runningProcesses = getRunningAppProcesses(context)
            if (runningProcesses != null && runningProcesses.isNotEmpty()) {
                for (prom in runningProcesses) {
                    if (!prom.processName.isNullOrEmpty() && prom.processName == curProcessName) {
                        isFind = true
                        break
                    }
                }
            }
        }
        isFind
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * 检查是否拉起了指定页面
     */
    fun isTopActivity(
        context: Context?,
        checkActivityName: String,
        logCallback: ((msg: String) -> Unit)?
    ) = if (context == null) {
        false
    } else {
        try {
            // Called without the log callback, so failures inside `getTopActivityName` are not
            // logged here. Substring matching means a short `checkActivityName` can match several
            // activities.
            val curActivityName: String? = getTopActivityName(context)
            curActivityName?.contains(checkActivityName) ?: false
        } catch (e: Exception) {
            logCallback?.invoke("====isTopActivity===Err===>${e.message}")
            false
        }
    }

    /**
     * 通过套接字和Network对象来实现网络流量绑定
     */
    fun bindMobileNetworkSocket(
        mNetwork: Network?,
        socket: Int,
        logCallback: ((msg: String) -> Unit)?
    ) = try {
        if (mNetwork != null) {
            // `fromFd` wraps a duplicate of the raw descriptor. Closing the wrapper through `use`
            // therefore leaves the caller's socket open while the binding still applies to it.
            android.os.ParcelFileDescriptor.fromFd(socket).use { mNetwork.bindSocket(it.fileDescriptor) }
            true
        } else false
    } catch (e: Exception) {
        logCallback?.invoke("execBindMobileNetwork socket exception:${e.message}")
        false
    }

    /**
     * 通过套接字和Network对象来实现网络流量绑定
     */
    fun bindMobileNetworkDatagramSocket(
        mNetwork: Network?,
        datagramSocket: java.net.DatagramSocket,
        logCallback: ((msg: String) -> Unit)?
    ) = try {
        if (mNetwork != null) {
            // The platform expects the datagram socket not to be connected yet. Any failure is
            // logged and returns false.
            mNetwork.bindSocket(datagramSocket)
            true
        } else false
    } catch (e: Exception) {
        logCallback?.invoke("execBindMobileNetwork datagramSocket exception:${e.message}")
        false
    }

    /**
     * Returns false without writing when the file is null or the data is null or blank. An
     * explicitly passed null `encoding` or `append` hits `!!` inside the try and also returns
     * false.
     */
    fun writeFile(
        file: java.io.File?,
        data: String?,
        encoding: java.nio.charset.Charset? = java.nio.charset.Charset.forName("UTF-8"),
        append: Boolean? = false
    ): Boolean {
        if (file == null || data.isNullOrBlank()) {
            return false
        }
        var os: java.io.FileOutputStream? = null
        return try {
            // Unless appending, the file is removed before opening, so the result holds only the
            // new data.
            if (file.exists() && append != true) {
                file?.delete()
            }
            os = java.io.FileOutputStream(file, append!!)
            os.write(getBytes(data, encoding!!))
            // Closing here and again in `finally` is harmless, because a second close on a
            // FileOutputStream does nothing. The `finally` still closes the stream when the write
            // throws.
            os.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            try {
                os?.close()
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Blank input returns false without a lookup. A missing class is logged through the
     * service-module logger when one loads, then yields false.
     */
    fun checkClassExists(classPath: String?) = try {
        if (classPath.isNullOrBlank()) false
        else {
            Class.forName(classPath)
            true
        }
    } catch (e: Exception) {
        ModuleLoader.load(
            ModuleLoader.SERVICE_MODULE
        )?.let {
            (it as Logger2).debugPrintln("==checkHasExistClass======>err:${e.message}")
        }
        false
    }

    fun getBytes(src: String, charSet: Charset): ByteArray {
        return src.toByteArray(charSet)
    }

    /**
     * Recomputed on every read, so each access repeats the class probe in `isHarmonyOs`.
     */
    val platformName: String
        get() = if (isHarmonyOs()) "harmonyos" else "android"

    fun getMainMultiLinkCacheConfigPath(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}/accMainMultiLinkCacheConfig.txt"
    }

    /**
     * Null or blank input gives null. Otherwise the result is uppercase hex of the AES/CBC/PKCS5
     * ciphertext, always a multiple of 32 characters, so a 5-byte input gives 32. On any failure
     * the returned text is a message holding the exception and the input instead of hex.
     */
    fun encryptAes(originStr: String?) = if (originStr.isNullOrBlank())
        null
    else
        try {
            // Get the cipher
            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")

            // 密钥
            val encodeRules = "YOUR_AES_KEY_16B"

            // 使用密钥初始化，设置为加密模式
            val secretKeySpec =
                javax.crypto.spec.SecretKeySpec(encodeRules.toByteArray(), "AES")


            // 偏移量
            val iv = "@wP*6cEeTbtWeYRR"

            // The key and IV come from the default-charset bytes of fixed strings. AES needs a
            // 16-, 24- or 32-byte key and a 16-byte IV, otherwise `init` throws and the failure
            // message is returned.
            cipher.init(
                javax.crypto.Cipher.ENCRYPT_MODE,
                secretKeySpec,
                javax.crypto.spec.IvParameterSpec(iv.toByteArray())
            )

            // 调用doFinal执行加密
            cipher.doFinal(originStr.toByteArray())?.let(::bytesToHex)
        } catch (e: Exception) {
            "===execEnCrypt===>Exception:${e.message}==>(originStr:$originStr)"
        }

    fun getFiveTupleCacheConfigPath(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}/accMultiLinkFiveTupleCacheConfig.txt"
    }



    /**
     * Returns null for a missing file, a null path or any read error.
     */
    fun readFile(filePath: String?): String? {

        var reader: java.io.BufferedReader? = null
        try {
            val file = filePath?.let(::File)
            if (file != null && !file.exists()) {
                return null
            }
            // 读
            reader = java.io.BufferedReader(java.io.FileReader(file))
            val builder = StringBuilder()
            var line: String? = null
            // Lines are joined without separators, and reading stops at the first blank line.
            // Content "a\nb\n\nc" therefore yields "ab".
            while (reader.readLine().also { line = it } != null && !line.isNullOrBlank()) {
                builder.append(line)
            }
            return builder.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return null
    }

    companion object {
        private var instance: NetworkUtils? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): NetworkUtils {
            if (instance == null) {
                instance = NetworkUtils()
            }
            return instance!!
        }
    }
}
