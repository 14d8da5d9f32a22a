/*
 * Forwards a code and message to the strategy's checkErrorCodeHint and returns its Boolean result
 * unchanged.
 */
package unnamed

internal class ProbeResultCallback(
    private val strategy: UnifiedProcessStrategyImpl
) : (Int, String?) -> Boolean {
    override fun invoke(code: Int, message: String?): Boolean = strategy.checkErrorCodeHint.invoke(code, message)
}
