package com.qy.req.requester.listener

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    日志检查
 */
interface OnQyReqLogCheckConverter {

    /**
     * 检查日志输出日志 返回null 将不会输出此log日志
     * @param logStr
     * @return  logStr
     */
    fun onCheckConvert(logStr: String?): String?
}
