/*
 * Binds preHandleNodeList to a receiver as a two-argument function. The name and JVM signature
 * strings describe the target for reflection.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctNodeBean
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

class PreHandleNodeListRef(receiver: Any) : FunctionReferenceImpl(2, receiver, QyUnifiedProcessStrategy::class.java, "preHandleNodeList", "preHandleNodeList(Ljava/util/List;Ljava/lang/Boolean;)Ljava/util/List;", 0),
    Function2<List<QyAcctNodeBean.Node>?, Boolean?, List<QyAcctNodeBean.Node>?> {
    override fun invoke(p1: List<QyAcctNodeBean.Node>?, p2: Boolean?): List<QyAcctNodeBean.Node>? {
        // A receiver of any other type fails this cast with ClassCastException only when the
        // function is called.
        return (receiver as QyUnifiedProcessStrategy).preHandleNodeList(p1, p2)
    }
}
