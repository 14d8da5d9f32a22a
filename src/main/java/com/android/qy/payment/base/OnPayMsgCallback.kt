package com.android.qy.payment.base

/**==========================================================
 * 授课内容: 定义 支付信息控制台打印 输出回调接口, 用于帮助 App层 调试
==========================================================*/
interface OnPayMsgCallback {

    /**
     * 支付 过程中 信息输出
     *
     * @param msg  支付的过程输出的 调试信息
     */
    fun onPayMsgPrint(msg: String?)
}
