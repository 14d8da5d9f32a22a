/*
 * Tracking hooks for node selection: ICMP ping start, node request timing and outcome, per-node
 * ping results and timeouts, and restricted-network errors.
 */
package com.renvatec.dravotia.utils

import org.json.JSONException

interface OnMultiHopTrackEventListener {
    fun onExecIcmpPingStart(callTag: String, gameId: Int?, zoneId: Int?)
    fun onRequestNodeEvent(reqTimeConsuming: Long, isReqSuccess: Boolean, requestUrl: String?)
    /**
     * Implementations may throw JSONException, which then reaches whoever invoked this hook.
     */
    @Throws(JSONException::class)
    fun onNodeIcmpPingEvent(isPingFinished: Boolean, pingTimeConsuming: Long, pingResultAllNodeMap: MutableMap<String, Int>, pingTimeoutNodeList: MutableList<String>)
    fun onUserNetworkEnvironmentRestricted(errMsg: String?)
}
