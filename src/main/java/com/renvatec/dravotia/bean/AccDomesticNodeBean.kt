/*
 * Models a domestic node list and turns its entries into QyAcctNodeBean.Node values, choosing an
 * acceleration mode per node from its protocol string. Each Node converts itself field by field,
 * and the bean-level conversion collects the non-null entries. accMode asks the QyAccSdkHelper
 * singleton to match support_protocol, and retryMode is derived from accMode, so both are
 * recomputed on every read.
 */
package com.renvatec.dravotia.bean

import com.qy.library.common.QyAccModel
import unnamed.QyAccSdkHelper

data class AccDomesticNodeBean(
    val nodes: List<Node?>? = null
) {
    data class Node(
        val name: String? = null,
        val node_source: String? = null,
        val private_ip: String? = null,
        val oport: Int? = null,
        val sid: Int? = null,
        val sip: String? = null,
        var support_protocol: String? = null,
        val udping_port: Int? = null
    ) {
        /**
         * The constant is on the left, so a null node_source gives false.
         */
        val isFixedNode: Boolean
            get() = "fix" == node_source
        val isExclusiveNode: Boolean
            get() = "exclusive" == node_source

        /**
         * sid becomes node_id and sip becomes public_ip; private_ip and oport are not carried into
         * the result.
         */
        fun convertNodeBeanToQyAcctNodeBean(): QyAcctNodeBean.Node {
            return QyAcctNodeBean.Node(
                node_id = sid,
                node_source = node_source,
                node_name = name,
                public_ip = sip,
                support_protocol = support_protocol,
                udping_port = udping_port
            )
        }

        val accMode: QyAccModel
            get() {
                // Falls back to DravoTia when the lookup returns null, including when
                // support_protocol is null.
                return QyAccSdkHelper.getInstance().matchAccMode(support_protocol) ?: QyAccModel.DravoTia
            }
        /**
         * The opposite mode to accMode: TeldaRex retries with DravoTia, and every other mode retries
         * with TeldaRex.
         */
        val retryMode: QyAccModel
            get() = if (this.accMode == QyAccModel.TeldaRex) QyAccModel.DravoTia else QyAccModel.TeldaRex
    }

    fun convertNodesToQyAcctNodeList(): List<QyAcctNodeBean.Node>? {
        // A null or empty list returns null rather than an empty list, while a list holding only
        // null entries returns an empty list.
        if (nodes.isNullOrEmpty()) {
            return null;
        }
        val result = mutableListOf<QyAcctNodeBean.Node>();
        nodes.forEach {
            if (it != null) {
                result.add(it.convertNodeBeanToQyAcctNodeBean());
            }
        }
        return result;
    }
}
