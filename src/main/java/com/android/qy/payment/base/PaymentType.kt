package com.android.qy.payment.base

/**==========================================================
 * 授课内容: 定义 枚举的 支付类型
==========================================================*/


enum class PaymentType (
    /** 签约的 标记 , 没有请传空值即可 */
    val signFlag : String? = null ,
    /** 是否是发起 微信 小程序的 标识 */
    val miniProgramUserFlag : String? = null ,
    /** 是否是发起 微信 小程序的 标识 */
    val miniProgramPathFlag : String? = null ,
) {

    /** 错误 类型 */
    Err,
    /** 微信 支付  */
    WX("pre_entrustweb_id" ,"miniprogram_username" , "miniprogram_path"),

    /** 支付 宝 支付 */
    ALI("alipays://platformapi/startapp"),

    /** google 支付 */
    GOOGLE ,

    /** 其他 类型, 预留 对接其他 支付 */
    OTHER

}
