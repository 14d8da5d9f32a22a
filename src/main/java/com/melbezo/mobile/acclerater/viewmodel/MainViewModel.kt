/*
 * Builds the main screen's three tab fragments, starts IP info loading, and sets up and tears down
 * the payment library. initData fills a LiveData list of fragments and then asks AppServiceManager
 * for IP info and a periodic refresh. If that refresh cannot start, it falls back to the
 * accelerator's remote geo-IP logic. initPayment registers a Google Pay callback that sends each
 * purchase token to the server through QyNetRequester, and destroyPayment releases the library
 * against the stored main activity. Both payment methods do nothing when DeviceUtils.isDisabled()
 * is true.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import app.main.BaseBindingFragment
import app.main.GameLibraryFragment
import app.main.MainBoostFragment
import app.main.MineFragment

import com.android.qy.payment.PaymentUtil
import com.android.qy.payment.base.GooglePayUploadProofMethod
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.UploadProofRequestBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.renvatec.dravotia.QyAccelerator
import com.qy.net.requester.QyNetRequester

import logging.AppLogger

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import tj.ApiService

import com.melbezo.mobile.acclerater.tool.JsonUtils

class MainViewModel : BaseViewModel() {

    /**
     * Starts with an empty ArrayList, which is mutable, so the `as? MutableList` casts in initData
     * succeed and can change the list in place.
     */
    private val appList by lazy {
        MutableLiveData<List<BaseBindingFragment<*, *>>>(ArrayList())
    }

    /**
     * Hands out the same LiveData instance that the lazy backing field creates, so every caller
     * shares one list.
     */
    val appListLiveData: MutableLiveData<List<BaseBindingFragment<*, *>>>
        get() = appList

    /**
     * Clears the list before adding, so repeated calls still leave exactly three fragments, in the
     * order GameLibrary, MainBoost, Mine. The list is changed in place, and no new value is set on
     * the LiveData. If the value were not a MutableList, both casts would give null and the list
     * would stay as it is.
     */
    override fun initData() {
        AppLogger.log("=======MainActivity==========>MainViewModel initData")
        (appListLiveData.value as? MutableList<BaseBindingFragment<*, *>>)?.clear()
        (appListLiveData.value as? MutableList<BaseBindingFragment<*, *>>)?.addAll(
            listOf(
                GameLibraryFragment(),
                MainBoostFragment(),
                MineFragment()
            )
        )
        // The fetched IP info object is kept on the global model so other screens can read it.
        AppServiceManager.fetchIpInfo { mutableObj ->
            App.instance.globalModel.curInitIpInfoJsonObj = mutableObj
        }
        // When startPeriodicRefresh(2000) returns false, the geo-IP lookup is run directly through
        // QyAccelerator instead.
        if (!AppServiceManager.startPeriodicRefresh(2000)) {
            QyAccelerator.getInstance().execRemoteGeoIpLogic()
        }
    }

    /**
     * Uses the main activity held by the global model and skips teardown when that reference is
     * null. Exceptions from the payment library are caught and printed, so they never reach the
     * caller.
     */
    fun destroyPayment() {
        if (DeviceUtils.isDisabled()) {
            return
        }
        try {
            App.instance.globalModel.mMainActivity?.let {
                PaymentUtil.getInstance().execPaymentDestroy(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The purchase-proof callback set up here is how the payment library hands each Google
     * purchase to this app's server.
     */
    fun initPayment(activity: Activity) {
        if (DeviceUtils.isDisabled()) {
            return
        }
        PaymentUtil.getInstance().execInit(activity, false,
            object : GooglePayUploadProofMethod {
                /**
                 * 谷歌支付后执行的 后台交易凭证上传
                 */
                override fun asyncUploadProof(
                    purchaseToken: String?,
                    payProductId: String?,
                    onUploadProofFinishCallback: GooglePayUploadProofMethod.OnUploadProofFinishCallback
                ) {
                    AppLogger.log("PayLog-->execInitPayment-->asyncUploadProof-->purchaseToken:" + purchaseToken + "  payProductId:" + payProductId)
                    // Runs the uploadProof call through QyNetRequester. The provider below builds
                    // the Retrofit call, and the last callback receives its result.
                    QyNetRequester.getInstance().execNetApiRequest(/*接口的class对象*/ApiService::class.java,
                        /*接口参数对象的提供器*/
                        object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any?> {
                            override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                                // Serializes the token, the channel "GOOGLE" and the product id to
                                // JSON and sends it as a UTF-8 JSON body. If toJson returns null,
                                // the `?.let` gives a null body.
                                return retrofitService.uploadProof(
                                        JsonUtils.toJson(
                                            UploadProofRequestBean(
                                                purchaseToken,
                                                "GOOGLE",
                                                payProductId
                                            )
                                        )?.let {
                                            it.toRequestBody(
                                                "application/json; charset=utf-8".toMediaType()
                                            )
                                        })
                            }
                        },
                        null,
                        false,
                        false,
                        null,
                        null,  /*请求的状态回调*/
                        object : QyNetRequester.QyNetRequesterAllCallback<String?> {
                            // Any successful response reports true with a null second argument to
                            // the payment library, whatever the returned data contains.
                            override fun onSuccess(
                                data: String?,
                                reqFlagParam: Any?
                            ) {
                                AppLogger.log("PayLog-->execInitPayment-->asyncUploadProof-->onSuccess: $data")
                                onUploadProofFinishCallback.onUploadProofResult(
                                    true,
                                    null,
                                    "谷歌支付凭证上传成功,返回此执行消耗"
                                )
                            }

                            // Logs the error message and returns false; the payment library's
                            // finish callback is not called on this path.
                            override fun onFailure(
                                errCode: Int,
                                errMsg: String?,
                                httpCode: Int,
                                reqFlagParam: Any?
                            ): Boolean {
                                AppLogger.log("PayLog-->execInitPayment-->asyncUploadProof-->onFailure-->error:$errMsg  errMsg:$errMsg")
                                return false
                            }
                        })
                }
            })
    }
}
