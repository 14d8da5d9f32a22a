/*
 * Wraps QyUnifiedProcessStrategy.preHandleNodeList as a two-argument function, delegating exactly
 * as PreHandleNodeListAdapter does.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean

class ZoneNodePreHandleAdapter(private val receiver: QyUnifiedProcessStrategy) :
    Function2<List<QyAcctNodeBean.Node>?, Boolean?, List<QyAcctNodeBean.Node>?> {
    override fun invoke(p1: List<QyAcctNodeBean.Node>?, p2: Boolean?): List<QyAcctNodeBean.Node>? {
        return receiver.preHandleNodeList(p1, p2);
    }
}
