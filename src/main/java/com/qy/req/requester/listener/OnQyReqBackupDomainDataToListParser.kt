package com.qy.req.requester.listener

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    备份域名的配置json转成 来源的关联 可以支持http 或 https 但需要外部自行判断
 */
interface OnQyReqBackupDomainDataToListParser {

    /**
     * 执行备份域名的配置json转成 来源的关联
     * @param configJsonStr            配置json
     * @param backUpKeyCorrespondBackUpUrlMap <key对应的备份url配置>
     */
    fun onExecBackupDomainDataToList(
        configJsonStr:String?,
        backUpKeyCorrespondBackUpUrlMap:HashMap<String, ArrayList<String>>
    )
}
