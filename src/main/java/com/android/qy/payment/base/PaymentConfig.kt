package com.android.qy.payment.base

/**=================================================== 
 * 授课内容: 定义 各种支付方式的 配置类 默认配置 
==================================================*/

data class PaymentConfig (

    //=======================通用支付配置=================================
    /**是否开启调试模式, 默认为 false, 用于 控制台 输出相关调试语句 */
    var isDebug : Boolean? = false ,

    /** App层, 登录的用户Id */
    var uid : String? = null ,

    //=======================Wxpay===微信支付===========================================
      /**
       * 微信支付-值, 支付加密的 密匙值 (微信 AppId)
       */
      var appIdOrThirdIdOrKey : String? = null ,

    /** 微信支付 签约-标记 */
    var wxSignFlag : String? = PaymentType.WX.signFlag ,
    /** 微信 小程序 用户名-标记 */
    var wxMiniProgramUserFlag : String? = PaymentType.WX.miniProgramUserFlag ,
    /** 微信 小程序 路径-标记 */
    var wxMiniProgramPathFlag : String? = PaymentType.WX.miniProgramPathFlag ,

    //==================Alipay====支付宝支付==================================
    /** 支付宝支付-值, 支付宝 加密 密钥, 没有就 空着 */
    var aliPayJsonKey : String? = null ,
    /** 支付宝 签约-标记 */
    var aliPaySignFlag : String? = PaymentType.ALI.signFlag ,

    //==================订单 json 中的字段 key==================================
    /** 下单结果中 支付链接 的 key */
    var createPayOrderApiUrl : String? = null ,
    /** 下单结果中 是否 自动续费签约 的 key */
    var createPayAutoRenewOrderApiPath : String? = null ,
    /** 是否 支持 自动续费 */
    var isSupportAutoRenew : Boolean? = false ,

    //=================================================================
    /** 是 调试信息 输出 的 监听 */
    var onPayMsgCallback: OnPayMsgCallback? = null,

    //================google=========支付===================================
    /** 谷歌 订阅string json key */
    var googlePaySubJsonKey : String? = null,
    /** 订阅 订阅String json对象 */
    var googlePaySubJsonVal : Any? = null ,
    /** 商品Id 传递 至 服务器的 key  */
    var googlePayProductIdKey : String? = null ,
    /** 上传证明的 方法 */
    var googlePayUploadProofMethod : GooglePayUploadProofMethod? = null,
)
