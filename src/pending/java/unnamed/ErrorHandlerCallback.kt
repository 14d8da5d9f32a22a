/*
 * Forwards an error code and description to the manager's HTTP error hint callback, casting its
 * result to Boolean.
 */
package unnamed

class ErrorHandlerCallback(
    private val manager: AccelerateManager
) : (Int, String?) -> Boolean {

    override fun invoke(errCode: Int, errDesc: String?): Boolean {
        // 交给 manager 的错误码提示回调处理
        return manager.checkHttpErrorCodeHint.invoke(errCode, errDesc) as Boolean
    }
} // end of ErrorHandlerCallback
