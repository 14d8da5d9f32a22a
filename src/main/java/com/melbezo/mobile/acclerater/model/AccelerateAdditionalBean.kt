/*
 * Describes one extra item by its kind, with an optional title, button text, untyped parameter,
 * link and description; only the button text and parameter can be reassigned later.
 */
package com.melbezo.mobile.acclerater.model

data class AccelerateAdditionalBean(
    val additionalType: AdditionalType,
    val titleStr: String?,
    var operateBtn: String? = null,
    var operateParam: Any? = null,
    val remarkUrl: String? = null,
    val descStr: String? = null,
) {

    enum class AdditionalType {
        DualChannel,
        AccountAcquisition,
        GoogleSuitInstall,
        AutoLaunchGame
    }

}
