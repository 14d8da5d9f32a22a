/*
 * Dismisses the loading dialog when an install finishes, then toasts the Boolean result.
 */
package com.melbezo.mobile.acclerater.v

import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.ToastHelper

object ApkInstallResultAction {
    operator fun invoke(it: Boolean) {
        AdNavigator.dismissLoadingDialog()
        ToastHelper.showTextToast("安装成功：$it")
    }
}
