/*
 * Reacts to connectivity events for a network request and forwards qualifying networks to the
 * supplied `onNetworkCallback`, logging each event through the optional `logCallback`.
 * `onAvailable` reports every network the system delivers. `onCapabilitiesChanged` reports a
 * network only after it is validated, and only if it is cellular, or Wi-Fi when `isTransportWifi`
 * is true. A single network can therefore reach the consumer more than once, so receivers should
 * tolerate repeats.
 */
package unnamed

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

class MobileNetworkCallback constructor(
    private val onNetworkCallback: (network: Network?) -> Unit,
    private val logCallback: ((msg: String) -> Unit)?,
    private val isTransportWifi: Boolean?,
) : ConnectivityManager.NetworkCallback() {
    /**
     * 网络可用回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Fires before any validation check, so the consumer may get a network here that
        // `onCapabilitiesChanged` later declines to report.
        onNetworkCallback.invoke(network)
        logCallback?.invoke("registerMobileNetwork onAvailable network:${network}")
    }


    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        logCallback?.invoke("registerMobileNetwork onCapabilitiesChanged network:${network}; networkCapabilities:$networkCapabilities")
        // 检查网络是否具有验证的Internet功能
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // A null or false `isTransportWifi` still logs the Wi-Fi connection but does not
                // report it, so only cellular networks reach the consumer.
                if (isTransportWifi == true) {
                    onNetworkCallback.invoke(network)
                }
                logCallback?.invoke("registerMobileNetwork wifi已经连接 network:${network}")
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                onNetworkCallback.invoke(network)
                logCallback?.invoke("registerMobileNetwork 数据流量已经连接 network:${network}")
            } else {
                logCallback?.invoke("registerMobileNetwork 其他网络")
            }
        }
    }
}
