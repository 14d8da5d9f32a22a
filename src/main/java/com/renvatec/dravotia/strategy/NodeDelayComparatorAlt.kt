/*
 * Sorts values in ascending order of their MultiLinkHopResBean.Node delay, with null nodes or
 * delays first; any other argument type fails the cast.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.MultiLinkHopResBean
import java.util.Comparator

class NodeDelayComparatorAlt<T>: Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int =
        compareValues((o1 as MultiLinkHopResBean.Node?)?.delay,(o2 as MultiLinkHopResBean.Node?)?.delay)
}
