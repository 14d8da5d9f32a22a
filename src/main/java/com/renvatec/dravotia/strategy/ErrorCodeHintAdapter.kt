/*
 * Adapts the strategy's checkHttpErrorCodeHint to a two-argument Boolean function, passing the
 * error code and message through unchanged.
 */
package com.renvatec.dravotia.strategy

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * 转交给 checkHttpErrorCodeHint 检查http错误码
 */
class ErrorCodeHintAdapter(
    private val strategy: QyUnifiedProcessStrategy
) : Lambda<Boolean>(2),
    Function2<Int, String?, Boolean> {

    fun checkErrorCode(errorCode: Int, errorMsg: String?): Boolean {
        // The invoke result is cast to Boolean; a value of any other type throws
        // ClassCastException here.
        return strategy.checkHttpErrorCodeHint.invoke(errorCode, errorMsg) as Boolean
    }

    override fun invoke(errorCode: Int, errorMsg: String?): Boolean {
        return this.checkErrorCode(errorCode, errorMsg)
    }
}
