/*
 * Runs QyReqRequester against the class-wide BackendRule server, with the same init arguments
 * before every test. request builds the full URL from SERVER and a path and sends it with no
 * loading shown. It then waits until Result holds the body text or a failure triple of error code,
 * message and HTTP status. The tests cover a plain GET and a gateway-signed GET, a refused request
 * with and without a result callback, and a 401 that must clear the cached SaaS token and call
 * toLoginAccount on the common state listener.
 */
package com.qy.req.requester

import backend.BackendRule
import com.qy.req.requester.bean.QyReqSaasConfigBean
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.qy.req.requester.listener.QyReqRequesterStateListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QyReqRequesterBackendTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()

        /** The SDK's server address as the code names it; the ApiHostOverride setting sends it to the stand-in. */
        const val SERVER = "https://cbs.accel.example"
    }

    /**
     * data stays the raw body string; the tests parse it with org.json themselves.
     */
    private class Result : QyReqRequesterAllCallback {
        var data: String? = null
        var failure: Triple<Int, String?, Int>? = null

        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
            this.data = data
        }

        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            failure = Triple(errCode, errMsg, httpCode)
            return false
        }
    }

    /**
     * Serves as the common state listener. Only toLoginAccount leaves a mark; the other hooks
     * return true or do nothing.
     */
    private class LoginWatcher : QyReqRequesterStateListener {
        var sentToLogin = false
        override fun onQyReqRequesterRequestStart(requestUrl: String?, reqFlagParam: Any?) {}
        override fun onQyReqRequesterRequestFinish(requestUrl: String?, reqFlagParam: Any?) {}
        override fun onQyReqRequesterCustomLoading(loadingMsgStr: String?, requestUrl: String?, reqFlagParam: Any?) = true
        override fun onQyReqRequesterRequestErrMsg(errorMsg: String?, requestUrl: String?, reqFlagParam: Any?) = true
        override fun toLoginAccount() {
            sentToLogin = true
        }
    }

    /**
     * JUnit builds a new test instance for each test and init runs again, so sentToLogin starts
     * false every time.
     */
    private val loginWatcher = LoginWatcher()

    @Before
    fun initRequester() {
        // the arguments QyAccelerator.5 passes
        QyReqRequester.getInstance().init(
            RuntimeEnvironment.getApplication(), false, "error_code", "error_msg",
            commonSaasConfig = QyReqSaasConfigBean("app-id", "LG"),
            apiGateWayKey = "gateway-key", apiGateWaySecret = "gateway-secret",
            isDefaultToastErrMsg = false,
            commonReqRequesterStateListener = loginWatcher
        )
    }

    private fun request(path: String, reqNetType: QyReqRequester.ReqNetType, headers: Map<String, String>? = null): Result {
        val result = Result()
        QyReqRequester.getInstance().execReqApiRequest(
            "$SERVER$path", reqNetType, selfHeaderMap = headers, isSelfLoadingShow = false,
            curReqRequesterResultCallback = result
        )
        BackendRule.awaitOnMain { result.data != null || result.failure != null }
        return result
    }

    @Test
    fun nodeRequestReachesTheBackendAndTheCallbackGetsItsBody() {
        val result = request("/api/common_bll/v1/get_ljb_assign_node?game_id=1001&zone_id=11", QyReqRequester.ReqNetType.GetByNormal)

        assertNull(result.failure)
        val nodes = JSONObject(result.data!!).getJSONArray("node_list")
        assertEquals(2, nodes.length())
        // The node_id of the first entry also pins the order the server sent.
        assertEquals(110001, nodes.getJSONObject(0).getInt("node_id"))
    }

    @Test
    fun aGatewaySignedRequestReachesTheBackend() {
        // Only the GetByGateWay type differs from the node test, so this covers the request path
        // that uses the gateway key and secret given in init.
        val result = request("/api/client/get_game_cn2_node?game_id=1002&zone_id=21", QyReqRequester.ReqNetType.GetByGateWay)

        assertNull(result.failure)
        assertEquals(21, JSONObject(result.data!!).getInt("zone_id"))
    }

    @Test
    fun aRefusedRequestReachesTheErrorCallbackWithTheServersMessage() {
        val result = request("/api/common_bll/v1/get_ljb_assign_node?game_id=1001&zone_id=99", QyReqRequester.ReqNetType.GetByNormal)

        // the SDK's failure envelope: error_code / error_msg
        assertNull(result.data)
        // All three parts come from the server's answer: its error_code, its error_msg and the
        // HTTP status 404.
        assertEquals(Triple(2005, "zone not found", 404), result.failure)
    }

    @Test
    fun aRefusedRequestWithoutACallbackStillEndsTheRequest() {
        var finished = false
        // There is no result callback here; the finish hook of the delegated state listener is the
        // only sign the request ended.
        QyReqRequester.getInstance().execReqApiRequest(
            "$SERVER/api/common_bll/v1/get_ljb_assign_node?game_id=1001&zone_id=99", QyReqRequester.ReqNetType.GetByNormal,
            isSelfLoadingShow = false, selfReqRequesterStateListener = object : QyReqRequesterStateListener by loginWatcher {
                override fun onQyReqRequesterRequestFinish(requestUrl: String?, reqFlagParam: Any?) {
                    finished = true
                }
            }
        )
        BackendRule.awaitOnMain { finished }
    }

    @Test
    fun a401ClearsTheCachedSaasTokenAndSendsTheUserToLogin() {
        val requester = QyReqRequester.getInstance()
        // Seeds the cache so the test can see the 401 empty it.
        requester.putCacheSaasToken("app-id", "LG", "stale-token")

        // An unknown Login-Credential makes the server answer 401.
        val result = request("/api/common_bll/v1/member/detail", QyReqRequester.ReqNetType.GetByNormal, mapOf("Login-Credential" to "unknown"))

        assertEquals(401, result.failure!!.third)
        // isNullOrEmpty accepts either a removed entry or an emptied one.
        assertTrue(requester.getCacheSaasToken("app-id", "LG").isNullOrEmpty())
        assertTrue(loginWatcher.sentToLogin)
    }
}
