/*
 * Measures how reachable acceleration nodes are and picks among them. udpPing sends sequenced,
 * timestamped packets and times their echoes. The public methods run it, a TCP connect probe or an
 * HTTP download on one shared cached thread pool, and post results to the main thread through a
 * Handler. Runs started by execNetworkDelayAndLost are cancelled by bumping a generation counter.
 * An optional requested cellular network, held in volatile fields, can carry pings and downloads
 * instead of the default route.
 */
package com.renvatec.dravotia.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Looper
import android.os.Message
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedTrafficLinkBean
import unnamed.QyAccSdkHelper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sqrt

/**
 * 节点测速: UDP ping(发出带序号与时间戳的包, 节点原样回送)测延迟与丢包, TCP 建连测端口延迟,
 * 从节点列表中选出延迟最小的节点.
 */
class QyAccSpeedTest internal constructor() {

    /**
     * getInstance and get are two names for the same SpeedTestFactory.get object. The constructor
     * is internal, so code outside this module goes through these.
     */
    companion object SpeedTestCompanion {
        /** 单次 ping 的等待时长(毫秒) */
        const val PING_TIMEOUT_MILLS = 1000
        /** 选节点时每个节点发包数 */
        const val NODE_PING_NUM = 3

        @JvmStatic
        fun getInstance(): QyAccSpeedTest = SpeedTestFactory.get

        @JvmStatic
        fun get(): QyAccSpeedTest = SpeedTestFactory.get
    }

    /** UdpNeedAddNodeDelay: 结果延迟加上节点到游戏区服的延迟(delaySum); UdpNotAddNodeDelay: 只取本机到节点的延迟 */
    enum class SpeedPingType { UdpNotAddNodeDelay, UdpNeedAddNodeDelay }

    interface PingCallBack {
        fun onPingResult(
            isSuccess: Boolean, pingCount: Long, delayCount: Float, lostCount: Long, delayAvg: Float,
            lostRate: Float, complexPromotion: Int, delayMin: Float?, delayMax: Float?, delayMdev: Float?, tag: String?
        )

        fun onPingFinish()
    }

    interface PortDetectResultHandler {
        fun onFailSpeedTest(node: QyAcctNodeBean.Node?, msg: String?)
        fun onCompleteSpeedTest(node: QyAcctNodeBean.Node?, canUsePortsMap: MutableMap<Int, Float>?)
    }

    /** 一个目标的 ping 统计; delayCount 为收到回包的总延迟(毫秒) */
    class PingResult(
        val isSuccess: Boolean, val pingCount: Long, val delayCount: Float, val lostCount: Long,
        val delayAvg: Float, val lostRate: Float, val delayMin: Float?, val delayMax: Float?, val delayMdev: Float?,
        val tag: String?
    )

    /**
     * A cached pool creates threads on demand, and testAllNodesSpeed relies on that: its
     * coordinator task blocks on a latch while the per-node tasks it submits need threads of their
     * own.
     */
    private val executor = Executors.newCachedThreadPool()
    // 每类 ping 的代号, 清理时递增, 旧代号的结果不再回调
    private val oncePingGeneration = AtomicInteger()
    private val accPingGeneration = AtomicInteger()
    // 加速结果记录: "gameId-areaId" -> (节点IP -> 连续失败次数)
    private val accNodeResultMap = ConcurrentHashMap<String, MutableMap<String, Int>>()
    /**
     * Volatile because these are written on caller or system callback threads and read on executor
     * threads inside udpPing, tcpConnectDelay and testCn2Speed.
     */
    @Volatile private var pingMobileNetwork = false
    @Volatile private var mobileNetwork: Network? = null
    /**
     * Non-null only while a request made by registerMobileNetwork is active. It also guards
     * against registering twice.
     */
    private var mobileNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * 延迟换算为加速提升值(0-99): 延迟越低提升越大, 无效延迟为0
     */
    fun scoreDelay(delay: Int): Int {
        // A zero or negative delay counts as no measurement.
        if (delay <= 0) return 0
        // Integer division costs one point per 5 ms. 30 ms gives 100 - 6 = 94 and 100 ms gives 80.
        // 3 ms gives 100, which is capped at 99, and 600 ms gives -20, which is raised to the
        // floor of 10.
        return (100 - delay / 5).coerceIn(10, 99)
    }

    /**
     * 对 ipStr:port 发送 sendPkgNum 个 UDP 包测延迟与丢包; bDealAllIps 为 true 时也测 ipAddresses 中每个IP(同端口).
     * 每个目标回调一次 onPingResult, 全部结束回调 onPingFinish(主线程).
     */
    fun execNetworkDelayAndLost(
        context: Context?, callTag: String?, speedPingType: SpeedPingType, ipStr: String?, port: Int?, sendPkgNum: Int,
        ipAddresses: List<String>?, bDealAllIps: Boolean, pingCallBack: PingCallBack
    ) {
        // Only the tag "pingAccIp" uses the acceleration counter, so cleanupAccPing stops it.
        // Every other tag, null included, is stopped by cleanupOncePing.
        val generation = if ("pingAccIp" == callTag) accPingGeneration else oncePingGeneration
        // Snapshot of the counter. A cleanup increments it, so a later mismatch means this run was
        // cancelled. Example: the run starts at 4, cleanupAccPing makes it 5, and the next check
        // returns.
        val curGen = generation.get()
        // Built on the main looper, so messages sent from the executor are handled on the main
        // thread.
        val handler = SpeedMessageHandler(context?.mainLooper ?: Looper.getMainLooper(), pingCallBack, this)
        val targets = ArrayList<String>()
        // Target order is ipStr first, then ipAddresses in their order minus blanks and repeats.
        // ipStr "a" with the list ["a", "b", ""] pings a, then b. If neither gives a target, the
        // task sends only the finish message.
        if (!ipStr.isNullOrBlank()) targets.add(ipStr)
        if (bDealAllIps) ipAddresses?.forEach { if (it.isNotBlank() && !targets.contains(it)) targets.add(it) }
        QyAccSdkHelper.getInstance().logMessage("===execNetworkDelayAndLost==>callTag:$callTag,type:$speedPingType,targets:$targets,port:$port,num:$sendPkgNum")
        executor.execute {
            for (target in targets) {
                // Checked before each ping, so a cleanup skips the remaining targets. A ping
                // already running is not interrupted and sends all its packets.
                if (generation.get() != curGen) return@execute
                // A null port becomes -1, which udpPing rejects without sending, so that target
                // reports every packet lost. The target string doubles as the result's tag.
                val result = udpPing(target, port ?: -1, sendPkgNum, target)
                // Checked again after the ping, so a cleanup that arrived during it drops this
                // result instead of delivering it.
                if (generation.get() != curGen) return@execute
                // Message 1 carries one PingResult per target. Message 0 below marks the end.
                handler.sendMessage(Message.obtain(handler, 1, result))
            }
            // A cancelled run ends without the finish message.
            if (generation.get() == curGen) handler.sendEmptyMessage(0)
        }
    }

    /** 停止单次节点测速(execNodeDelayAndLostTask) */
    fun cleanupOncePing() {
        // Incrementing rather than setting a flag means a run started after this call takes the
        // new value as its snapshot and is not affected.
        oncePingGeneration.incrementAndGet()
    }

    /** 停止加速中节点 ping 任务 */
    fun cleanupAccPing() {
        // Same mechanism, for runs tagged "pingAccIp".
        accPingGeneration.incrementAndGet()
    }

    /**
     * 对节点列表测速, 选出延迟最小的节点; 全部失败时由 ResultCallback 按 isEmptyRandom 随机一个节点.
     */
    fun findMinimumDelayNode(
        gameNodes: List<QyAcctNodeBean.Node>?,
        udPingZoneName: String?,
        isEmptyRandom: Boolean?,
        preHandleNodeList: ((List<QyAcctNodeBean.Node>, Boolean) -> List<QyAcctNodeBean.Node>?)?,
        callBack: ((Boolean, Boolean, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit)?
    ) {
        // preHandleNodeList may reorder or filter the nodes. If it is absent or returns null, the
        // original list is used. A null gameNodes becomes empty, so the test reports failure.
        val nodes = gameNodes?.let { preHandleNodeList?.invoke(it, isEmptyRandom == true) ?: it } ?: emptyList()
        // Built on the same list that the test indexes, so nodeIndex below refers to it.
        val resultCallback = ResultCallback(isEmptyRandom, callBack, nodes)
        testAllNodesSpeed(nodes, SpeedPingType.UdpNeedAddNodeDelay, udPingZoneName) { success, nodeIndex ->
            val node = nodes.getOrNull(nodeIndex)
            if (success && node != null) {
                node.isFromSpeedTestSelect = true
                // testAllNodesSpeed has just set pathDelays to the node's average ping plus its
                // delaySum, because this method passes UdpNeedAddNodeDelay.
                resultCallback.invoke(true, node.node_name, node.public_ip, node.udpIngPort, node.support_protocol, node.pathDelays?.firstOrNull(), node, null)
            } else {
                resultCallback.invoke(false, null, null, null, null, null, null, null)
            }
        }
    }

    /**
     * 并发 ping 所有节点, 回调延迟最小的可达节点下标(主线程); 无可达节点时回调 (false, -1)
     */
    fun testAllNodesSpeed(
        gameNodes: List<QyAcctNodeBean.Node?>?, speedPingType: SpeedPingType, udPingZoneName: String?,
        callback: (Boolean, Int) -> Unit
    ) {
        val nodes = gameNodes ?: emptyList()
        // Every outcome, the empty case included, is posted through this handler. The callback
        // therefore always runs on the main thread and never synchronously inside this call.
        val mainHandler = android.os.Handler(Looper.getMainLooper())
        QyAccSdkHelper.getInstance().logMessage("===testAllNodesSpeed==>zone:$udPingZoneName,type:$speedPingType,size:${nodes.size}")
        if (nodes.isEmpty()) {
            mainHandler.post { callback(false, -1) }
            return
        }
        executor.execute {
            // Float.MAX_VALUE marks a node with no reply. Each task writes only its own slot, and
            // latch.await makes those writes visible before the scan below.
            val delays = FloatArray(nodes.size) { Float.MAX_VALUE }
            val latch = CountDownLatch(nodes.size)
            nodes.forEachIndexed { index, node ->
                executor.execute {
                    try {
                        val ip = node?.public_ip
                        // Null nodes and nodes without a public_ip keep MAX_VALUE and can never be
                        // chosen.
                        if (node != null && !ip.isNullOrBlank()) {
                            // Sends NODE_PING_NUM packets per node. A null udpIngPort becomes -1
                            // and fails without sending.
                            val result = udpPing(ip, node.udpIngPort ?: -1, NODE_PING_NUM, node.node_name)
                            if (result.isSuccess) {
                                var delay = result.delayAvg
                                // Example: an average of 30 ms plus a delaySum of 15 gives 45 for
                                // this node. With UdpNotAddNodeDelay it stays 30.
                                if (speedPingType == SpeedPingType.UdpNeedAddNodeDelay) delay += node.delaySum ?: 0f
                                node.pathDelays = listOf(delay)
                                delays[index] = delay
                            }
                        }
                    } finally {
                        // In finally so that an exception in one ping still counts down. Otherwise
                        // await would block the coordinator forever.
                        latch.countDown()
                    }
                }
            }
            latch.await()
            var minIndex = -1
            delays.forEachIndexed { index, delay ->
                if (delay != Float.MAX_VALUE && (minIndex < 0 || delay < delays[minIndex])) minIndex = index
            }
            // minIndex stays -1 when every slot is MAX_VALUE, which gives (false, -1).
            mainHandler.post { callback(minIndex >= 0, minIndex) }
        }
    }

    /**
     * CN2 测速: 对 isBandwidth 为 true 时的下载节点列表(否则代理节点列表)逐个发 HTTP GET
     * (http://ip:http_port/http_path, Host 为 http_domain), 以读取速度(KB/s)选出最快的节点.
     * HTTP 非 200 时先交 httpCheck(状态码, 信息); 它返回 true(已处理, 如 401/403)则不再回调 listener.
     * listener(是否成功, 最快节点IP, 速度 KB/s) 在主线程回调.
     */
    fun testCn2Speed(
        cn2Config: UnifiedTrafficLinkBean.Cn2Config?, isBandwidth: Boolean, continents: Int,
        httpCheck: (Int, String?) -> Boolean, listener: (Boolean, String?, Int) -> Unit
    ) {
        val mainHandler = android.os.Handler(Looper.getMainLooper())
        // A null config or null list gives an empty list. Blank entries are dropped first.
        val ips = cn2Config?.getCurSpeedCn2List(isBandwidth)?.filter { it.isNotBlank() } ?: emptyList()
        QyAccSdkHelper.getInstance().logMessage("===testCn2Speed==>isBandwidth:$isBandwidth,continents:$continents,ips:$ips")
        if (ips.isEmpty()) {
            mainHandler.post { listener(false, null, 0) }
            return
        }
        executor.execute {
            var bestIp: String? = null
            var bestSpeed = 0
            for (ip in ips) {
                var code = -1
                var errMsg: String? = null
                try {
                    // http_path values "a/b", "/a/b" and null give "/a/b", "/a/b" and "/". A
                    // missing http_port means 80.
                    val url = URL("http", ip, cn2Config?.http_port ?: 80, "/" + (cn2Config?.http_path ?: "").trimStart('/'))
                    // Opens through the cellular Network only when mobile ping is on and a network
                    // is held. Otherwise it uses the default route.
                    val conn = ((if (pingMobileNetwork) mobileNetwork?.openConnection(url) else null) ?: url.openConnection()) as HttpURLConnection
                    // Three times the ping timeout, that is 3000 ms, for the connect and for each
                    // read.
                    conn.connectTimeout = PING_TIMEOUT_MILLS * 3
                    conn.readTimeout = PING_TIMEOUT_MILLS * 3
                    // The URL holds a bare IP, so the request names http_domain in its Host header
                    // instead.
                    if (!cn2Config?.http_domain.isNullOrBlank()) conn.setRequestProperty("Host", cn2Config?.http_domain)
                    // Timing starts before responseCode, which sends the request, so connect and
                    // header time count against the speed.
                    val start = System.nanoTime()
                    code = conn.responseCode
                    if (code == HttpURLConnection.HTTP_OK) {
                        var bytes = 0L
                        val buffer = ByteArray(8192)
                        conn.inputStream.use { input ->
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                bytes += n
                            }
                        }
                        // At least 1 ms, so the division below never divides by zero.
                        val mills = ((System.nanoTime() - start) / 1_000_000L).coerceAtLeast(1L)
                        // KB/s from bytes and ms: 2,048,000 bytes in 1000 ms gives 2,048,000 *
                        // 1000 / 1024 / 1000 = 2000.
                        val speed = (bytes * 1000L / 1024L / mills).toInt()
                        // The first 200 response wins even at speed 0. Later ones need a strictly
                        // higher speed.
                        if (bestIp == null || speed > bestSpeed) {
                            bestIp = ip
                            bestSpeed = speed
                        }
                    } else {
                        errMsg = conn.responseMessage
                    }
                    conn.disconnect()
                } catch (e: Exception) {
                    errMsg = e.message
                }
                QyAccSdkHelper.getInstance().logMessage("===testCn2Speed==>ip:$ip,code:$code,err:$errMsg")
                // Only real non-200 codes reach httpCheck. A thrown exception leaves code at -1,
                // and the loop moves on.
                if (code > 0 && code != HttpURLConnection.HTTP_OK) {
                    // The FutureTask runs httpCheck on the main thread while get() blocks this
                    // worker for its answer. True ends the task with no listener call. False
                    // continues with the next IP.
                    val handled = java.util.concurrent.FutureTask { httpCheck(code, errMsg) }
                    mainHandler.post(handled)
                    if (handled.get()) return@execute
                }
            }
            // Copied into vals so the posted lambda sees fixed values. A null bestIp means no IP
            // answered with 200.
            val ip = bestIp
            val speed = bestSpeed
            mainHandler.post { listener(ip != null, ip, speed) }
        }
    }

    /** 测主路径每个 UDP 端口的延迟, 回调可用端口与延迟 */
    fun initUdpPortDelays(path: QyAcctNodeBean.Node.Path?, handler: PortDetectResultHandler) {
        detectPortDelays(path, path?.udpPorts, false, handler)
    }

    /** 测主路径每个 TCP 端口的建连延迟, 回调可用端口与延迟 */
    fun initTcpPortDelays(path: QyAcctNodeBean.Node.Path?, handler: PortDetectResultHandler) {
        detectPortDelays(path, path?.tcpPorts, true, handler)
    }

    private fun detectPortDelays(path: QyAcctNodeBean.Node.Path?, ports: List<Int>?, isTcp: Boolean, handler: PortDetectResultHandler) {
        // A Node wrapping just this path, passed to both handler methods so the caller can tell
        // which path was tested.
        val node = QyAcctNodeBean.Node(public_ip = path?.ip, paths = path?.let { listOf(it) })
        val mainHandler = android.os.Handler(Looper.getMainLooper())
        val ip = path?.ip
        // A null or blank ip, or no ports, fails at once, still posted to the main thread.
        if (ip.isNullOrBlank() || ports.isNullOrEmpty()) {
            mainHandler.post { handler.onFailSpeedTest(node, "no ${if (isTcp) "tcp" else "udp"} port to detect for $ip") }
            return
        }
        executor.execute {
            // LinkedHashMap keeps the order of the port list. Unreachable ports are simply absent.
            val canUsePortsMap = LinkedHashMap<Int, Float>()
            for (port in ports) {
                // UDP sends one packet per port, so the value is that packet's round trip. TCP
                // uses the connect time. Both are null on failure.
                val delay = if (isTcp) tcpConnectDelay(ip, port) else udpPing(ip, port, 1, null).takeIf { it.isSuccess }?.delayAvg
                if (delay != null) canUsePortsMap[port] = delay
            }
            mainHandler.post {
                // Success needs at least one reachable port.
                if (canUsePortsMap.isEmpty()) handler.onFailSpeedTest(node, "all ${if (isTcp) "tcp" else "udp"} ports of $ip are unreachable")
                else handler.onCompleteSpeedTest(node, canUsePortsMap)
            }
        }
    }

    /** 记录某游戏区服下节点的加速结果: 成功清零, 失败累加 */
    fun recordAccNodeResult(gameId: Int?, areaId: Int?, accNodeIp: String?, isAccSuccess: Boolean) {
        if (accNodeIp.isNullOrBlank()) return
        // The key is "gameId-areaId" with nulls printed as "null", e.g. "12-null". getOrPut
        // creates the inner map on first use.
        val results = accNodeResultMap.getOrPut("$gameId-$areaId") { ConcurrentHashMap() }
        // Counts consecutive failures: fail, fail gives 2, and a success resets it to 0.
        results[accNodeIp] = if (isAccSuccess) 0 else (results[accNodeIp] ?: 0) + 1
    }

    /** 是否经蜂窝网络 ping(网络切到非 wifi 时) */
    fun setPingMobileNetwork(isMobile: Boolean) {
        // Takes effect only while registerMobileNetwork holds a network. With mobileNetwork null,
        // sockets use the default route.
        pingMobileNetwork = isMobile
    }

    /** 申请蜂窝网络, 供 ping 绑定 */
    fun registerMobileNetwork() {
        // Needs the SDK's application context. Without an initialised QyAccelerator, nothing is
        // requested.
        val context = QyAccelerator.getInstanceOrNull()?.qyApplication ?: return
        // A stored callback means a request is already active, so a second call does nothing.
        if (mobileNetworkCallback != null) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Called on a system thread. The volatile write makes the network visible to the
            // executor threads.
            override fun onAvailable(network: Network) {
                mobileNetwork = network
            }

            override fun onLost(network: Network) {
                // Clears only if the lost network is the one held, so a stale onLost cannot drop a
                // newer network.
                if (mobileNetwork == network) mobileNetwork = null
            }
        }
        try {
            // The request stays active, with the callback registered, until
            // unregisterMobileNetwork.
            cm.requestNetwork(NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), callback)
            // Stored only after requestNetwork succeeds, so a failed attempt can be retried.
            mobileNetworkCallback = callback
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("===registerMobileNetwork==err==>${e.message}")
        }
    }

    fun unregisterMobileNetwork() {
        // Fields are cleared before the context lookup, so the state resets even when
        // QyAccelerator is gone and the callback cannot be unregistered.
        val callback = mobileNetworkCallback ?: return
        mobileNetworkCallback = null
        mobileNetwork = null
        val context = QyAccelerator.getInstanceOrNull()?.qyApplication ?: return
        try {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("===unregisterMobileNetwork==err==>${e.message}")
        }
    }

    /**
     * UDP ping: 每个包 12 字节(序号 + 发送时间纳秒), 节点原样回送; 超时或回包不符算丢包
     */
    internal fun udpPing(ip: String, port: Int, count: Int, tag: String?): PingResult {
        // A count of 0 or less still sends one packet.
        val num = if (count > 0) count else 1
        val delays = ArrayList<Float>()
        // An out-of-range port, such as the -1 callers pass for a missing port, sends nothing and
        // reports every packet lost.
        if (port in 1..65535) {
            try {
                // use closes the socket even when the lookup or a send throws.
                DatagramSocket().use { socket ->
                    socket.soTimeout = PING_TIMEOUT_MILLS
                    if (pingMobileNetwork) mobileNetwork?.bindSocket(socket)
                    val address = InetAddress.getByName(ip)
                    val receive = ByteArray(64)
                    for (seq in 0 until num) {
                        val sendTime = System.nanoTime()
                        // ByteBuffer writes big-endian: 4 bytes of seq, then 8 bytes of sendTime.
                        // The echo must return both unchanged.
                        val payload = ByteBuffer.allocate(12).putInt(seq).putLong(sendTime).array()
                        socket.send(DatagramPacket(payload, payload.size, address, port))
                        // Each receive waits at most 1000 ms through soTimeout. After a
                        // non-matching reply, the loop also stops once this deadline, 1000 ms
                        // after sending, has passed.
                        val deadline = sendTime + PING_TIMEOUT_MILLS * 1_000_000L
                        while (true) {
                            val packet = DatagramPacket(receive, receive.size)
                            try {
                                socket.receive(packet)
                            } catch (e: java.net.SocketTimeoutException) {
                                break
                            }
                            val reply = ByteBuffer.wrap(packet.data, 0, packet.length)
                            // A late echo of an earlier packet has a different seq and is skipped,
                            // so it never counts toward the current packet.
                            if (packet.length >= 12 && reply.getInt() == seq && reply.getLong() == sendTime) {
                                // Round trip in ms as a float: 12,500,000 ns gives 12.5.
                                delays.add((System.nanoTime() - sendTime) / 1_000_000f)
                                break
                            }
                            if (System.nanoTime() > deadline) break
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception ends the whole ping. Packets not yet answered count as lost below.
                QyAccSdkHelper.getInstance().logMessage("===udpPing==err==>$ip:$port==>${e.message}")
            }
        }
        val received = delays.size
        // The base is num, not the number of packets actually sent, so a failed send or early
        // exception still counts the rest as lost.
        val lost = (num - received).toLong()
        if (received == 0) {
            // With no reply, delayAvg is -1, lostRate is 100, and min, max and mdev are null.
            return PingResult(false, num.toLong(), 0f, lost, -1f, 100f, null, null, null, tag)
        }
        val sum = delays.sum()
        val avg = sum / received
        // Population standard deviation: delays 10, 20 and 30 give an average of 20 and an mdev of
        // sqrt(200 / 3), about 8.16.
        val mdev = sqrt(delays.map { (it - avg) * (it - avg) }.sum() / received)
        // lostRate is a percentage: 3 of 4 received gives 25.
        return PingResult(true, num.toLong(), sum, lost, avg, lost * 100f / num, delays.min(), delays.max(), mdev, tag)
    }

    private fun tcpConnectDelay(ip: String, port: Int): Float? {
        // An out-of-range port, and every connect failure or timeout, gives null.
        if (port !in 1..65535) return null
        return try {
            Socket().use { socket ->
                if (pingMobileNetwork) mobileNetwork?.bindSocket(socket)
                val start = System.nanoTime()
                // The timeout is PING_TIMEOUT_MILLS, so a port slower than 1000 ms counts as
                // unreachable.
                socket.connect(InetSocketAddress(ip, port), PING_TIMEOUT_MILLS)
                (System.nanoTime() - start) / 1_000_000f
            }
        } catch (e: Exception) {
            null
        }
    }
}
