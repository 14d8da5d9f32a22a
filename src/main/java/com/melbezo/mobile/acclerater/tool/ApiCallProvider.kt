package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import retrofit2.Call
import okhttp3.ResponseBody
import tj.ApiService

class ApiCallProvider : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    /**
     * The return type is narrowed to Call<ResponseBody> while still satisfying the Any declared by
     * the interface.
     */
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Call<ResponseBody> {
        return retrofitService.guestAuditMode()
    }
}
