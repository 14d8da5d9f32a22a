/*
 * Forwards each event code and message to the strategy's checkHttpErrorCodeHint and returns its
 * Boolean result, as ProcessStrategyCallbackInvoker does.
 */
package com.renvatec.dravotia.strategy

/**
 * TV 策略模式回调调用器
 *
 * 将事件转发给策略实例的业务回调。
 */
internal class TvStrategyCallbackInvoker(
    private val strategy: QyAccSixFastTvStrategy
) : (Int, String?) -> Boolean {
    override fun invoke(eventCode: Int, eventMsg: String?): Boolean {
        return strategy.checkHttpErrorCodeHint.invoke(eventCode, eventMsg)
    }
}
