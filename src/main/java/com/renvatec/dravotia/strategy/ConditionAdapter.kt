/*
 * Forwards each code and dp pair to checkHttpErrorCodeHint and returns its answer unchanged.
 */
package com.renvatec.dravotia.strategy

/** 条件适配期回调（复用基础条件判断） */
class ConditionAdapter(
    private val strategy: QyAccLagoConsoleStrategy,
) : (Int, String?) -> Boolean {
    override fun invoke(code: Int, dp: String?): Boolean {
        return strategy.checkHttpErrorCodeHint(code, dp)
    }
}
