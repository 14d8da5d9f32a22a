package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.MultiLinkHopResBean
import unnamed.AbstractStringMap

/**
 * 多线接力结果列表的类型标记
 */
class MultiLinkHopListTypeTokenAlt
    : AbstractStringMap<ArrayList<MultiLinkHopResBean>>()
