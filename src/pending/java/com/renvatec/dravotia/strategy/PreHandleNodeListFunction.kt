/*
 * Wraps QyUnifiedProcessStrategy.preHandleNodeList as a two-argument function bound to the
 * strategy given at construction, with its name and JVM signature recorded for reflection.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 对 preHandleNodeList 的函数引用
 */
class PreHandleNodeListFunction(
    strategy: Any?
) : FunctionReferenceImpl(2, strategy, QyUnifiedProcessStrategy::class.java,
    "preHandleNodeList", "preHandleNodeList(Ljava/util/List;Ljava/lang/Boolean;)Ljava/util/List;", 0),
    Function2<List<QyAcctNodeBean.Node>?, Boolean?, List<QyAcctNodeBean.Node>?> {

    override fun invoke(nodeList: List<QyAcctNodeBean.Node>?, isScan: Boolean?): List<QyAcctNodeBean.Node>? {
        // The receiver is cast back to QyUnifiedProcessStrategy, so any other receiver makes
        // invoke throw.
        return (this.receiver as QyUnifiedProcessStrategy)
            .preHandleNodeList(nodeList, isScan)
    }
}
