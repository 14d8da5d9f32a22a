/*
 * Shared callback for a (Boolean, String?) result that ignores every call.
 */
package unnamed

object NoopBoolStringCallback : (Boolean, String?) -> Unit {
    override fun invoke(p1: Boolean, p2: String?) {
        // 空实现
    }
}
