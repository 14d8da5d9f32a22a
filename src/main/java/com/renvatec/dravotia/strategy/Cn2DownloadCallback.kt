/*
 * Handles the downstream CN2 speed-test result by recording the outcome on the shared server
 * object and adopting the returned download IP when there is one, then handing the server to
 * loadSplitFlow.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import unnamed.QyAccSdkHelper

/**
 * Cn2 Down 结果回调
 */
class Cn2DownloadCallback(
    private val server: DomainSplitFlowConfig.Cn2Info.Server,
    private val strategy: QyAccLagoConsoleStrategy,
    private val info: QyAcctGameInfo,
    private val node: QyAcctNodeBean.Node,
) : (Boolean, String?, Int) -> Unit {

    override fun invoke(isDownSuccess: Boolean, cn2DownIp: String?, speedDownVal: Int) {
        QyAccSdkHelper.getInstance().logMessage("======cn2测速Down结果==>isDownSuccess:$isDownSuccess,cn2DownIp:$cn2DownIp,speedDownVal:$speedDownVal")
        // The flag is 1 on success and 0 otherwise, and it is set before loadSplitFlow reads the
        // server.
        server.cn2DnCheck = if (isDownSuccess) 1 else 0
        if (isDownSuccess && !cn2DownIp.isNullOrEmpty()) {
            server.download_server_addr = cn2DownIp
        }
        // Runs on failure too, so a failed test keeps the previous download_server_addr.
        strategy.loadSplitFlow(info, node, server)
    }
}
