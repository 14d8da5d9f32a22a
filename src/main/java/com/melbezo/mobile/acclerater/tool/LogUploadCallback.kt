/*
 * Turns log-upload recorder events into UI. On start it may show a loading dialog tagged
 * uploadLogLoading. On end it picks the current or top activity and shows the result on that
 * activity's UI thread. The result branches on errFlag: 2 and -5 give toasts; 1 closes the loading
 * dialog, and then on success deletes the local log file and may offer a contact page, or on
 * failure reports an analytics event and may offer a retry. The showDialog flag, fixed at
 * construction, controls every dialog but not toasts, file deletion or analytics.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.text.SpannableString
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.qy.log.recorder.QyLogRecorder

class LogUploadCallback(private val showDialog: Boolean) : QyLogRecorder.OnLogUploadEventCallback {
    override fun onLogUploadEnd(
        isSuccess: Boolean,
        curUploadNum: Int,
        sumUploadNum: Int,
        errFlag: Int?,
        errMsg: String?
    ) {
        // Prefers the activity tracked in the global model and falls back to the top activity. If
        // both are null the result is dropped, and that includes the file deletion.
        val currentActivity = App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity()
        if (currentActivity != null) {
            // runOnUiThread moves the result handling onto the main thread, where toasts and
            // dialogs are shown.
            currentActivity.runOnUiThread {
                showLogUploadResult(errFlag, currentActivity, isSuccess, errMsg, showDialog)
            }
        }
    }

    /**
     * This tag must match the one passed to dismissLoadingDialog in the errFlag 1 branch, or the
     * dialog stays open.
     */
    override fun onLogUploadStart(hintMsg: String?) {
        if (showDialog) {
            AdNavigator.showLoadingDialog(tag = "uploadLogLoading")
        }
    }

    private fun showLogUploadResult(
        code: Int?,
        currentActivity: Activity,
        isSuccess: Boolean,
        msg: String?,
        showDialog: Boolean
    ) {
        // Any errFlag other than 2, -5 or 1, including null, shows nothing and leaves the loading
        // dialog as it is.
        when (code) {
            2 -> {
                //不能上传
                ToastHelper.showTextToast(currentActivity.getString(R.string.wait_uploading))
            }

            -5 -> {
                //无需上传
                ToastHelper.showTextToast(currentActivity.getString(R.string.no_upload_log))
                if (!isSuccess) {
                    //失败(无需上传不算失败，只埋失败的)
                    AnalyticsTracker.reportClickEvent(
                        "setting_upload_log_failed",
                        mapOf("failed_reason" to (msg ?: ""))
                    )
                }
            }

            // Dismissal is only in this branch: the recorder ends with 2 or -5 before it shows the
            // loading dialog.
            1 -> {
                //成功或失败 都需要提示
                if (showDialog) {
                    //关闭加载dialog
                    AdNavigator.dismissLoadingDialog("uploadLogLoading")
                }
                // The file is deleted only on success, so a failed upload keeps the log for a
                // retry.
                if (isSuccess) {
                    //日志上传成功 删除日志
                    QyLogRecorder.getInstance().deleteSelfLogFile()
                    if (showDialog) {
                        //显示成功的dialog
                        CommonDialog.show(
                            CommonDialog(
                                content = SpannableString(
                                    AppServiceManager.getStringRes(
                                        R.string.log_uploaded_success_12000
                                    )
                                ),
                                iconRes = R.drawable.icon_dialog_success,
                                leftText = AppServiceManager.getStringRes(R.string.ok_button_12000),
                                rightText = AppServiceManager.getStringRes(R.string.tell_us),
                                onRightClick = { view -> openContactPage(view) }
                            ),
                            dismissOnBackPressed = true,
                            dismissOnTouchOutside = true
                        )
                    }
                } else {
                    //失败埋点
                    AnalyticsTracker.reportClickEvent(
                        "setting_upload_log_failed",
                        mapOf("failed_reason" to (msg ?: ""))
                    )
                    // The failure dialog uses the default dismiss settings, unlike the success
                    // dialog, which closes on a back press or an outside touch.
                    if (showDialog) {
                        //显示失败的dialog 并有重试
                        CommonDialog.show(
                            CommonDialog(
                                content = SpannableString(
                                    AppServiceManager.getStringRes(
                                        R.string.text_log_msg_failure
                                    )
                                ),
                                iconRes = R.drawable.icon_dialog_failure,
                                leftText = AppServiceManager.getStringRes(R.string.cancel),
                                rightText = AppServiceManager.getStringRes(R.string.text_log_upload_retry),
                                onRightClick = { view ->
                                    retryLogUpload(
                                        showDialog,
                                        view
                                    )
                                }
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the contact URL from the user's name, email and language code with String.format and
     * opens it in the in-app browser.
     */
    private fun openContactPage(view: View) {
        val url = String.format(
            "https://h5m.speedapp.example/contact?name=%s&email=%s&lang=%s",
            UserManager.name,
            UserManager.email,
            LanguageHelper.getLanguageCode()
        )
        JumpTools.openInternalBrowser(url)
    }

    /**
     * Starts a new upload through AppServiceManager with the same showDialog value as this
     * attempt.
     */
    private fun retryLogUpload(showDialog: Boolean, view: View) {
        // 点击重试，执行上传
        AppServiceManager.uploadLog(showDialog)
    }
}
