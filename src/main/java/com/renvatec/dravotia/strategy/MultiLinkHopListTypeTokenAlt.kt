package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.google.gson.reflect.TypeToken

/**
 * 多线接力结果列表的类型标记
 */
class MultiLinkHopListTypeTokenAlt
    : TypeToken<ArrayList<MultiLinkHopResBean>>()
