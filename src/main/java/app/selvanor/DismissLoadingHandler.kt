package app.selvanor

import com.melbezo.mobile.acclerater.tool.AdNavigator

/**
 * 请求结束后关闭加载框的回调
 * Lambda: (Int, String?, Int, Any?) -> Unit
 */
class DismissLoadingHandler {

    /**
     * The dialog closes whatever the code, message, type or data are.
     */
    fun dismissLoading(code: Int, message: String?, type: Int, data: Any?) {
        AdNavigator.dismissLoadingDialog()
    }
}
