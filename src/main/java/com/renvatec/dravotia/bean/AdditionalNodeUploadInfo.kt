/*
 * Mutable holders for one delay-measurement report: a top-level record with event name, error
 * code, type and address wraps Data, which pairs local and tunnel results, each with IP, ping
 * count, delay and packet loss. Every field defaults to null, so instances can be built empty and
 * filled later.
 */
package com.renvatec.dravotia.bean

// 辅助节点延迟信息上传
data class AdditionalNodeUploadInfo(
    var data: Data? = null,
    var errorCode: Int? = null,
    var eventName: String? = null,
    var type:String? = null,
    var address:String? = null
) {

    data class Data(
        var local: Local? = null,
        var tunnel: Tunnel? = null
    ) {
        data class Tunnel(
            var delay: Delay? = null,
            var ip: String? = null,
            var pack_loss: PackLoss? = null,
            var ping_times: Int? = null
        ) {
            data class PackLoss(
                var loss_times: Int? = null,
                var unit: String? = null,
                var value: Int? = null
            )

            data class Delay(
                var unit: String? = null,
                var value: Int? = null
            )
        }

        data class Local(
            var delay: Delay? = null,
            var ip: String? = null,
            var pack_loss: PackLoss? = null,
            var ping_times: Int? = null
        ) {
            /**
             * This PackLoss and the Delay below are separate classes from Tunnel's identically
             * shaped ones and cannot be swapped for them.
             */
            data class PackLoss(
                var loss_times: Int? = null,
                var unit: String? = null,
                var value: Int? = null
            )

            data class Delay(
                var unit: String? = null,
                var value: Int? = null
            )
        }
    }

    /**
     * Network leaves typeVal null; the other three entries set both strings.
     */
    enum class Type(val typeName: String, val typeVal: String? = null) {
        Network("network"),
        Cn2("cn2","cn2_ip"),
        Cn2Download("cn2Download","cn2_download_ip"),
        Hap("hap","hap_ip")
    }

    /**
     * The eventName field is a plain String, so it does not enforce these names.
     */
    enum class EventName {
        DELAY_DETECTION_CURRENT,
        DELAY_DETECTION_AVERAGE
    }
}
