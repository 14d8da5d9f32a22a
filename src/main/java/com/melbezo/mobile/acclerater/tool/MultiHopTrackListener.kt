/*
 * Reacts to multi-hop tracking events. A ping start cancels any remote GeoIP download, and a
 * finished ping round reports its duration, timed-out nodes and per-node results to analytics. The
 * first finished round, tracked by a global-model flag, also starts the remote GeoIP update if no
 * acceleration is starting.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.App
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.OnMultiHopTrackEventListener
import logging.AppLogger

class MultiHopTrackListener : OnMultiHopTrackEventListener {

    override fun onExecIcmpPingStart(callTag: String, gameId: Int?, zoneId: Int?) {
        // 结束远程GEO
        QyAccelerator.getInstance().cancelRemoteGeoIpDownload()
    }

    override fun onNodeIcmpPingEvent(
        isPingFinished: Boolean,
        pingTimeConsuming: Long,
        pingResultAllNodeMap: MutableMap<String, Int>,
        pingTimeoutNodeList: MutableList<String>
    ) {
        // Progress events before the round finishes are ignored, so each metric is reported once
        // per finished round.
        if (!isPingFinished) {
            return
        }
        if (!App.instance.globalModel.isFirstFinishedMultiLinkHopPing) {
            val isCurAccStartIng = QyAccelerator.getInstance().isCurAccStartIng()
            AppLogger.log("首次完成多跳ping测，检查启动远程GeoIp下载:$isCurAccStartIng")
            if (!isCurAccStartIng) {
                // 首次ping测结束，则执行远程geoIp更新
                QyAccelerator.getInstance().execRemoteGeoIpLogic()
            }
            // The flag is set even when the update was skipped because an acceleration was
            // starting, so later rounds never try it again.
            App.instance.globalModel.isFirstFinishedMultiLinkHopPing = true
        }
        AnalyticsTracker.reportClickEvent("complete_ping_dur", mapOf("value" to pingTimeConsuming))
        AnalyticsTracker.reportClickEvent("timeout_node", mapOf("value" to pingTimeoutNodeList))
        AnalyticsTracker.reportPingResults(pingResultAllNodeMap)
    }

    override fun onRequestNodeEvent(
        reqTimeConsuming: Long,
        isReqSuccess: Boolean,
        requestUrl: String?
    ) {
        // Only the duration is reported; the success flag and the URL are not sent.
        AnalyticsTracker.reportClickEvent("auto_interface_dur", mapOf("value" to reqTimeConsuming))
    }

    override fun onUserNetworkEnvironmentRestricted(errMsg: String?) {
        // A null message is sent as an empty string.
        AnalyticsTracker.reportClickEvent(
            "performance_identify_network_restrict",
            mapOf("responseObj" to (errMsg ?: ""))
        )
    }
}
