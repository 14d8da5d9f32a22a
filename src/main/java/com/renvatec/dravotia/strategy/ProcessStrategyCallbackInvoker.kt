/*
 * Wraps the strategy's checkHttpErrorCodeHint as a function object for CN2 speed tests and returns
 * its Boolean result unchanged.
 */
package com.renvatec.dravotia.strategy

/**
 * 流程策略回调调用器
 *
 * 将 Cn2 测速过程中的事件转发给策略实例的业务回调。
 */
internal class ProcessStrategyCallbackInvoker(
    private val strategy: QyAccSixFastTvStrategy
) : (Int, String?) -> Boolean {
    override fun invoke(eventCode: Int, eventMsg: String?): Boolean {
        return strategy.checkHttpErrorCodeHint.invoke(eventCode, eventMsg)
    }
}
