/*
 * Logs a delay-detect parameter-assembly error's code, message and origin message as one line. It
 * only logs and does not pass the error on.
 */
package com.renvatec.dravotia.strategy

import unnamed.QyAccSdkHelper

object ParamAssembleErrorLogger : (Int?, String?, String?) -> Unit {
    override fun invoke(
        errCode: Int?,
        errMsg: String?,
        errOriginMsg: String?
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage("handleDelayDetectParamAssembleSet==>errCode:${errCode}-->errMsg:${errMsg}-->errOriginMsg:${errOriginMsg}")

    }
}
