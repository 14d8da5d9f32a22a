package com.qy.req.requester.listener

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory

/**
 * 项目名称：  QyReqKt
 * 包:        com.qy.req.requester.listener
 * 类描述：    在动态多域名情况下配置证书情况，因为配置证书或测试证书可能会无效
 */
interface OnQyReqSelfHostNameVerifier {

    /**
     * 主要是对证书和测试证书进行配置
     * @param requestUrlStr (内部是否https进行判断,外部不需要再进行判断)
     * @param onSetCallback 配置系统自带(SSLSocketFactory, HostnameVerifier) 可以不进行处理  或 你自己生成的证书
     */
    fun onSelfHostNameVerifier(requestUrlStr: String, onSetCallback: ((SSLSocketFactory, HostnameVerifier) -> Unit))
}
