package com.android.qy.payment.base

/**=======================================
 * 授课内容: 定义 支付结果错误编码
 =======================================*/


enum class PaymentResult(val value: Int) {

    /** 设备中 没有 安装 该支付方式 App */
    NotInstall(-1),

    /** 支付  成功  */
    PaymentOk(1),

    /** 支付  失败  */
    PaymentFail(2),

    /** 单处理  调用 支付 ， 之前有单正在处理 不可重复提交  */
    SingleProcessing(3),

    /** 签约处理  调用 支付宝 这个可以自动续费的 签约处理 */
    SignProcessing(4),

    /** 支付  解析 异常，或数据服务器返回的有问题 流程异常 */
    PayException(5),

    /** 支付  用户取消支付  */
    UserCancel(6),

    /** 其他 错误 , 未知错误  */
    OtherError(88)
}
