package com.melbezo.mobile.acclerater.model

/**
 * 埋点统一通用接口上报数据: an action key with its extra info (order and error detail of a
 * failed payment), sent by AnalyticsTracker.submitUniversalData.
 */
data class BeanUniversalSubmit(
    var action_key: String? = null,
    var action_extra_info: ActionExtraInfo? = null,
    var app_type: AppType? = AppType(),
) {
    data class AppType(
        var code: Int? = 2,
        var name: String? = "android"
    )

    data class ActionExtraInfo(
        var error_detail: ErrorDetail? = null,
        var order: Order? = null
    ) {
        data class ErrorDetail(
            var error_code: Int? = null,
            var error_msg: String? = null
        )

        data class Order(
            var order_id: String? = null,
            var package_id: String? = null,
            var pay_way: String? = null,
            var fail_time: Long? = null
        )
    }
}
