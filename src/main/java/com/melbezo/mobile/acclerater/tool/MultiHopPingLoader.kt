/*
 * A callable that starts multi-hop node ping loading with its tag (null becomes empty) and
 * interval, passing null for the other two arguments.
 */
package com.melbezo.mobile.acclerater.tool

import com.renvatec.dravotia.QyAccelerator

class MultiHopPingLoader(
    private val callTag: String?,
    private val loadIntervalMills: Long?
) : Function0<Unit> {

    override fun invoke() {
        QyAccelerator.getInstance().loadMultiLinkMultiHopNodePing(callTag ?: "", loadIntervalMills, null, null)
    }
}
