/*
 * Holds one acceleration node's fields and converts it into the SDK's node form. getAccMode picks
 * the protocol string and maps it to a QyAccModel, and getRetryMode builds on that result.
 * convertNodeBeanToQyAcctNodeBean copies the fields into QyAcctNodeBean.Node and hands each path
 * entry to Path's own converter.
 */
package com.renvatec.dravotia.bean

import com.qy.library.common.QyAccModel
import unnamed.QyAccSdkHelper
import java.io.Serializable

data class AccIpDodoUpNodeBean(
    var delay: Int? = null,
    var des: String? = null,
    var down_limit: Int? = null,
    var id: Int? = null,
    var is_old_link: Boolean? = null,
    var path: List<Path?>? = null,
    var protocol: String? = null,
    var publicip: String? = null,
    var support_protocol: String? = null,
    var udping_port: Int? = null,
    var up_limit: Int? = null
) : Serializable {

    /**
     * Uses support_protocol, or protocol when support_protocol is null or blank, and passes it to
     * matchAccMode; if that returns null, the result is TeldaRex.
     */
    fun getAccMode(): QyAccModel {
        return QyAccSdkHelper.getInstance().matchAccMode(
            if (!support_protocol.isNullOrBlank()) support_protocol else protocol
        ) ?: QyAccModel.TeldaRex
    }

    /**
     * Retry always uses the other mode: DravoTia after TeldaRex, and TeldaRex after any other mode.
     */
    fun getRetryMode(): QyAccModel {
        return if (getAccMode() == QyAccModel.TeldaRex) QyAccModel.DravoTia else QyAccModel.TeldaRex
    }

    /**
     * delay becomes delaySum as a Float (42 gives 42.0), and support_protocol uses the same
     * fallback as getAccMode. A null path list stays null, and null entries stay null.
     */
    fun convertNodeBeanToQyAcctNodeBean(): QyAcctNodeBean.Node {
        return QyAcctNodeBean.Node(
            node_id = id,
            node_name = des,
            public_ip = publicip,
            udping_port = udping_port,
            delaySum = delay?.toFloat(),
            total_up_rate_limit = up_limit,
            total_down_rate_limit = down_limit,
            support_protocol = if (!support_protocol.isNullOrBlank()) support_protocol else protocol,
            paths = path?.map { it?.convertToQyAcctNodePathBean() } as List<QyAcctNodeBean.Node.Path>?
        )
    }

    /**
     * proc is "tcp" only when the argument is omitted; an explicit null is kept.
     */
    data class Path(
        var ip: String? = null,
        var tcp_port: List<Int>? = null,
        var udp_port: List<Int>? = null,
        var proc: String? = "tcp"
    ) : Serializable {

        fun convertToQyAcctNodePathBean(): QyAcctNodeBean.Node.Path {
            return QyAcctNodeBean.Node.Path(
                ip = ip,
                tcpPorts = tcp_port,
                udpPorts = udp_port,
                proc = proc
            )
        }
    }
}
