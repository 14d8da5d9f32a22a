package com.renvatec.dravotia.bean

import java.io.Serializable

/**
 *  游戏通知栏所需要的配置数据
 */
data class AccNotifyConfigBean(
    var notifyGameName: String? = null,             // 游戏名称
    var notifyGameTxtTitle: String? = null,         // 游戏标题文本
    var notifyGameSmallLogo: Int? = -1,             // 小logo
    var notifyGameLargeLogo: Int? = -1,             // 大logo
    var notifyClickParam: String? = null            // 点击通知时使用的参数
) : Serializable
