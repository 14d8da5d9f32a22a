/*
 * Runs the system ping command against a Wi-Fi gateway, a resolved host name or a given IP on a
 * background coroutine. It parses ping's summary lines into packet loss, average delay, jitter and
 * min/max delay, and delivers a SpeedTestData on the main thread. pingGateway, pingHost and
 * pingNode each pick a target and then call getNetworkDelayAndLostIcmp, while pingHost first
 * resolves the name on its own thread. The one instance from obtain keeps the latest process,
 * reader and job so stop can tear them down, and each new ping overwrites them, so stop reaches
 * only the most recent run.
 */
package app.speedtest

import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.melbezo.mobile.acclerater.tool.logException
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.regex.Pattern

class SpeedTestUtils {

    /**
     * Cleared by stop and set again by pingNode; only pingNode's callback checks it, so a node
     * result that arrives after stop is dropped.
     */
    private var running = true
    private var disposable: Disposable? = null
    /**
     * Assigned by each ping so stop can destroy the process and close its stream, which ends the
     * blocking readLine loop below.
     */
    var process: Process? = null
    private var job: Job? = null
    var reader: BufferedReader? = null
    private var retries = 2


    /**
     * num becomes the ping count and time the -i interval in whole seconds, with -W 1 waiting one
     * second per reply; an empty ip gets a failure result at once on the caller's thread.
     */
    private fun getNetworkDelayAndLostIcmp(ip: String, num: Int, time: Int, callBack: ((SpeedTestData) -> Unit)) {
        AppLogger.log("SpeedTestUtilsLog-->getNetworkDelayAndLostIcmp-->ip:$ip num:$num time:$time")
        if (TextUtils.isEmpty(ip)) {
            callBack(SpeedTestData(false, "", "", "", "", ""))
            return
        }
        job = GlobalScope.launch(Dispatchers.IO) {
            var delay = ""
            var lost = ""
            var fluctuation = ""
            var maxDelay = ""
            var minDelay = ""
            var localProcess: Process? = null
            try {
                //其中 -c 后接的是测试包数，-i 后接的是执行测试的间隔时间
                localProcess = Runtime.getRuntime().exec("ping -W 1 -c $num -i $time $ip")
                process = localProcess
            } catch (e: IOException) {
                e.logException()
                // After this failure localProcess stays null, so the parsing block below is
                // skipped and no second callback follows.
                withContext(Dispatchers.Main) {
                    callBack(SpeedTestData(false, "", "", "", "", ""))
                }
            }
            if (localProcess != null && localProcess.inputStream != null) {
                val localReader = BufferedReader(InputStreamReader(localProcess.inputStream))
                reader = localReader
                var line = ""
                try {
                    while (localReader.readLine()?.also { line = it } != null) {
                        AppLogger.log("SpeedTestUtilsLog-->getNetworkDelayAndLostIcmp-->" + ip + "-->exec line: $line")
                        // 从ping结果line中解释出丢包率的值
                        if (line.contains("packet loss")) {
                            // For "5 packets transmitted, 5 received, 0% packet loss" the +10
                            // skips "received, " and lost becomes "0".
                            val indexTransmitted = line.indexOf("received", 0)
                            val indexReceived = line.indexOf("%", 0)
                            lost = line.substring(indexTransmitted + 10, indexReceived)
                        }
                        // 从包含avg的统计行中解析出平均延迟
                        if (line.contains("avg")) {
                            // For "rtt min/avg/max/mdev = 10.123/12.456/15.789/1.234 ms" the first
                            // "/" at or after index 20 is the one after the min value, and the
                            // next "." ends the avg integer part, so delay is "12".
                            val indexTime = line.indexOf("/", 20)
                            val indexMms = line.indexOf(".", indexTime)
                            delay = line.substring(indexTime + 1, indexMms)
                            // toInt throws on a non-numeric slice; the catch below logs it and the
                            // loop stops with whatever was already parsed.
                            delay = if (delay.toInt() >= 999) "999" else delay
                        }

                        // min/avg/max/mdev 统计行：计算抖动（最大减最小）及最大、最小延迟
                        if (line.contains("min")) {
                            // The same summary line: splitting "10.123/12.456/15.789/1.234 " on
                            // "/" gives four parts, and jitter is max minus min, 15.789 - 10.123
                            // truncated to 5.
                            val indexTime = line.indexOf("=", 0)
                            val indexMs = line.indexOf("ms", indexTime)
                            val list = line.substring(indexTime + 1, indexMs).split("/")
                            if (list.isNotEmpty() && list.size == 4) {
                                fluctuation = (list[2].toFloat() - list[0].toFloat()).toInt().toString()
                                maxDelay = list[2]
                                minDelay = list[0]
                                if (fluctuation.toInt() >= 999) {
                                    fluctuation = "999"
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.logException()
                } finally {
                    try {
                        localReader.close()
                    } catch (e: IOException) {
                    }
                    // Runs in finally so the process is ended even when parsing throws or stop has
                    // already closed the reader.
                    localProcess.destroy()
                }
                AppLogger.log("SpeedTestUtilsLog-->getNetworkDelayAndLostIcmp-->" + ip + "-->delay:" + delay +
                        " lost:" + lost + " fluctuation:" + fluctuation + " maxDelay:" + maxDelay + " minDelay:" + minDelay)
                // When delay and loss parsed but any value is not plain digits, a failure result
                // is sent.
                if (!TextUtils.isEmpty(delay) && !TextUtils.isEmpty(lost)) {
                    // An empty fluctuation fails the regex, so success needs the min/avg/max line,
                    // which also guarantees maxDelay and minDelay are set before toFloat turns
                    // "15.789" into 15.
                    if (isDigitsOnly(delay) && isDigitsOnly(lost) && isDigitsOnly(fluctuation)) {
                        withContext(Dispatchers.Main) {
                            callBack.invoke(SpeedTestData(true, delay, lost, fluctuation, maxDelay.toFloat().toInt().toString(), minDelay.toFloat().toInt().toString()))
                        }
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        callBack.invoke(SpeedTestData(false, "", "", "", "", ""))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        callBack.invoke(SpeedTestData(false, "", "", "", "", ""))
                    }
                }
            }
        }
    }

    /**
     * Needs at least one digit, so an empty string is rejected.
     */
    private fun isDigitsOnly(str: String): Boolean {
        val reg = "^\\d+$";
        return Pattern.compile(reg).matcher(str).matches()
    }

    private fun resolveHost(host: String, callBack: (Array<String>) -> Unit) {
        ResolveThread(host, callBack).start()
    }

    /**
     * getAllByName blocks on DNS, so it runs on its own thread and the callback also runs there; a
     * lookup failure is reported as an empty array.
     */
    private class ResolveThread(private val host: String, private val callBack: (Array<String>) -> Unit) : Thread() {
        override fun run() {
            try {
                val allByName: Array<InetAddress> = InetAddress.getAllByName(host)
                if (allByName.isNotEmpty()) {
                    val ips = Array(allByName.size) { idx -> allByName[idx].hostAddress }
                    callBack.invoke(ips)
                }
            } catch (e: Exception) {
                e.logException()
                callBack.invoke(arrayOf())
            }
        }
    }

    /**
     * Each step is null-safe, and any exception from destroy, close or cancel is logged rather
     * than thrown.
     */
    fun stop() {
        try {
            running = false
            process?.destroy()
            reader?.close()
            job?.cancel()
            if (disposable?.isDisposed == false) {
                disposable?.dispose()
            }
        } catch (e: Exception) {
            e.logException()
        }
    }

    /**
     * Returns null when the Wi-Fi gateway lookup throws.
     */
    fun getDefaultGateway(): String? {
        AppLogger.log("SpeedTestUtilsLog-->getDefaultNetGateWay")
        var gateWayStr: String? = null
        try {
            gateWayStr = NetworkUtils.getGatewayByWifi()
        } catch (e: Exception) {
            e.logException("getDefaultNetGateWay failed")
        }
        AppLogger.log("SpeedTestUtilsLog-->getDefaultNetGateWay-->gateWayStr: $gateWayStr")
        return gateWayStr
    }

    fun pingGateway(periodMill: Long, pingCount: Int, callBack: ((SpeedTestData?) -> Unit)) {
        val gateway = getDefaultGateway()
        AppLogger.log("SpeedTestUtilsLog-->网关地址IP：$gateway")
        if (gateway != null) {
            // periodMill is cut to whole seconds by integer division: 1500 becomes 1, and anything
            // under 1000 becomes 0.
            getNetworkDelayAndLostIcmp(gateway, pingCount, (periodMill / 1000).toInt()) {
                AppLogger.log("SpeedTestUtilsLog-->speedTestData gateway $it")
                callBack.invoke(it)
            }
        } else {
            callBack.invoke(null)
        }
    }

    fun pingHost(host: String, periodMill: Long, pingCount: Int, callBack: ((SpeedTestData?) -> Unit)) {
        resolveHost(host) {
            if (it.isNotEmpty()) {
                var ip = it[0]
                ip = if (ip == "::1") {
                    "0.0.0.0"
                } else {
                    ip
                }
                AppLogger.log("SpeedTestUtilsLog-->域名地址IP：$ip")
                if (ip.isNotEmpty()) {
                    getNetworkDelayAndLostIcmp(ip, pingCount, (periodMill / 1000).toInt()) {
                        AppLogger.log("SpeedTestUtilsLog-->speedTestData cdn $it")
                        callBack.invoke(it)
                    }
                } else {
                    callBack.invoke(null)
                }
            } else {
                callBack.invoke(null)
            }
        }
    }

    fun pingNode(nodeIp: String, periodMill: Long, pingCount: Int, callBack: ((SpeedTestData) -> Unit)) {
        running = true
        AppLogger.log("SpeedTestUtilsLog-->测速节点IP：$nodeIp")
        getNetworkDelayAndLostIcmp(nodeIp, pingCount, (periodMill / 1000).toInt()) {
            AppLogger.log("SpeedTestUtilsLog-->speedTestData node $it")
            if (running) {
                callBack.invoke(it)
            }
        }
    }

    /**
     * All values are text; a failed test has isSuccess false and every field empty, and successful
     * max and min delays are whole milliseconds.
     */
    data class SpeedTestData(
        val isSuccess: Boolean,
        val delay: String,
        val lost: String,
        val fluctuation: String,
        val maxDelay: String,
        val minDelay: String
    )

    companion object {
        private var instance: SpeedTestUtils? = null

        /**
         * Synchronized so concurrent first calls still create a single shared instance.
         */
        @Synchronized
        fun obtain(): SpeedTestUtils {
            if (instance == null) {
                instance = SpeedTestUtils()
            }
            return instance!!
        }
    }

}
