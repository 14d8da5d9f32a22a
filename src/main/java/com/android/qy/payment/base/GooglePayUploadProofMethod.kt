package com.android.qy.payment.base

/**=================================
 * 授课内容: 定义 GooglePay上传证明的 方法
==================================*/

interface GooglePayUploadProofMethod {

    /**
     * 同步/异步， 上传证明
     *
     * @param purchaseToken 回传的令牌 本身充值用的
     * @param payProductId 支付的商品 Id
     * @param onUploadProofFinishCallback 上传证明结果的 回调
     */
    fun asyncUploadProof(purchaseToken : String? , payProductId : String? , onUploadProofFinishCallback : OnUploadProofFinishCallback)

    /**定义上传证明的 回调 */
    interface OnUploadProofFinishCallback {

        /**
         * @param isSuccess     上传结果是否成功
         * @param orderId       订单Id
         * @param errMsg        上传失败，返回的错误信息
         * @param extraObj      额外的对象参数
         */
        fun onUploadProofResult(isSuccess : Boolean, orderId : String? = null , errMsg : String? = null, extraObj : Any? = null ) ;
    }


}
