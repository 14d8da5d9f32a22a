/*
 * Singleton status callback that ignores the result flag and message.
 */
package com.renvatec.dravotia.strategy

// 空回调，不处理结果
object EmptyStatusCallback : (Boolean, String?) -> Unit {
    override fun invoke(resultState: Boolean, resultMessage: String?) {
    }
}
