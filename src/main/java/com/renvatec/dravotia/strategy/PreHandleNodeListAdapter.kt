/*
 * Adapts QyUnifiedProcessStrategy.preHandleNodeList into a two-argument function so it can be
 * passed where a node-list pre-handler lambda is expected.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean

class PreHandleNodeListAdapter(private val receiver: QyUnifiedProcessStrategy) :
    Function2<List<QyAcctNodeBean.Node>?, Boolean?, List<QyAcctNodeBean.Node>?> {
    override fun invoke(p1: List<QyAcctNodeBean.Node>?, p2: Boolean?): List<QyAcctNodeBean.Node>? {
        return receiver.preHandleNodeList(p1, p2)
    }
}
