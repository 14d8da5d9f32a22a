/*
 * Delegates code and dp to checkHttpErrorCodeHint, and Cn2LoadCallback hands it to the downstream
 * CN2 test.
 */
package com.renvatec.dravotia.strategy

/** 嵌套条件适配期回调（复用基础条件判断） */
class NestedConditionAdapter(
    private val strategy: QyAccLagoConsoleStrategy,
) : (Int, String?) -> Boolean {
    override fun invoke(code: Int, dp: String?): Boolean {
        return strategy.checkHttpErrorCodeHint(code, dp)
    }
}
