/*
 * Handles the upstream CN2 speed-test result and chains the downstream test. It sets cn2Check and
 * replaces server_addr with the returned IP when one came back. It then starts the downstream
 * test, whose result goes to Cn2DownloadCallback, which finally calls loadSplitFlow with this same
 * server object.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.AccCn2NodeInfoBean
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.utils.QyAccSpeedTest
import unnamed.QyAccSdkHelper

/**
 * Cn2 Load 结果回调
 */
class Cn2LoadCallback(
    private val server: DomainSplitFlowConfig.Cn2Info.Server,
    private val bean: AccCn2NodeInfoBean,
    private val strategy: QyAccLagoConsoleStrategy,
    private val info: QyAcctGameInfo,
    private val node: QyAcctNodeBean.Node,
) : (Boolean, String?, Int) -> Unit {
    override fun invoke(isSuccess: Boolean, cn2Ip: String?, speedVal: Int) {
        QyAccSdkHelper.getInstance().logMessage("======cn2测速Load结果==>isSuccess:$isSuccess,cn2Ip:$cn2Ip,speedVal:$speedVal")
        server.cn2Check = if (isSuccess) 1 else 0
        // A null or empty IP keeps the configured server_addr even when the test reports success.
        if (isSuccess && !cn2Ip.isNullOrEmpty()) {
            server.server_addr = cn2Ip
        }

        // cn2下行测速
        QyAccSpeedTest.getInstance()
            .testCn2Speed(
                bean.cn2_config?.convertToUnifiedTrafficCn2Config(),
                true,
                0,
                NestedConditionAdapter(strategy),
                Cn2DownloadCallback(server, strategy, info, node)
            )
    }
}
