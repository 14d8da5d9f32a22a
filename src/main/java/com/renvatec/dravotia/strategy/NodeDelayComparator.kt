package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.MultiLinkHopResBean
import java.util.Comparator

/**
 * Orders MultiLinkHopResBean.Node values by delay, nulls first; T is unused,
 * and a non-Node argument throws ClassCastException.
 */
class NodeDelayComparator<T>: Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int =
        compareValues((o1 as MultiLinkHopResBean.Node?)?.delay,(o2 as MultiLinkHopResBean.Node?)?.delay)
}
