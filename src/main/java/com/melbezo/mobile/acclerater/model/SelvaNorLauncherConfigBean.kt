package com.melbezo.mobile.acclerater.model

/**
 * Plain data holder, not Serializable; extraConfigJsonStr and collectLog stay mutable so they can
 * be set after the other paths are fixed.
 */
data class SelvaNorLauncherConfigBean(
    val gameId: Int?, //游戏id
    val gamePackageName: String?, //游戏包名
    val launcherPath: String?, //启动器文件路径
    val launcherCls: String?, // 启动器类名称
    val launcherMethod: String?, // 启动器方法名称
    val hookDirPath: String?, //hook 文件所在文件夹的路径
    val resourceDirPath: String?, //资源文件 所在文件夹的路径
    val collectTextFilePath: String?, //收集的文本文件路径
    var extraConfigJsonStr: String?, // 配置文件拉取成功的json 字符串
    val launcherSoPath: String?, // 启动器so文件路径
    val gameOtherPackageNameList:List<String>?,
    var collectLog:Boolean,
)
