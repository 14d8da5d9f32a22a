package com.android.qy.payment.base

/**==========================================================
 * 授课内容: 定义 支付回调结果接口
==========================================================*/
interface OnPayResultListener {

    /**
     * 支付 结果 后 回调
     * @param type          支付的类型
     * @param isSuccess     支付是否 成功
     * @param resultCode    支付的结果编码
     * @param msgOrData     返回的支付信息 或 错误信息
     */
    fun onPayResult(type : PaymentType , isSuccess : Boolean , resultCode : PaymentResult , msgOrData : String? )
}
