package com.melbezo.mobile.acclerater.viewmodel

import android.app.Activity
import com.melbezo.mobile.acclerater.model.GeneralStateBean
import com.melbezo.mobile.acclerater.tool.UserManager
import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.QyNetRequester
import tj.ApiService

/**
 * Setting page: shares the local log and signs the account out at the server.
 */
class SettingViewModel : BaseViewModel() {

    /** Shares the merged local log through the system share sheet. */
    fun uploadLog(activity: Activity) {
        QyLogRecorder.getInstance().shareSelfLogBySystem()
    }

    /**
     * Signs out at the server, then clears the local session (the Logout event closes the page)
     * and opens sign-in; a failed request keeps the session.
     */
    fun logout() {
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.logout()
                }
            },
            curNetRequesterResultCallback = object : QyNetRequester.QyNetRequesterAllCallback<GeneralStateBean> {
                override fun onSuccess(data: GeneralStateBean?, reqFlagParam: Any?) {
                    UserManager.logout()
                    UserManager.promptLogin()
                }

                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    return false
                }
            }
        )
    }
}
