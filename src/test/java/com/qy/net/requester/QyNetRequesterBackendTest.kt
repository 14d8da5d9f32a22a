package com.qy.net.requester

import backend.BackendRule
import com.google.gson.JsonObject
import com.qy.net.requester.bean.QyNetBaseResponse
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class QyNetRequesterBackendTest {

    /** Two endpoints as tj/ApiService declares them. */
    interface Api {
        @GET("/api/common_bll/v1/games/mobile_game_list")
        fun getGameList(): Observable<QyNetBaseResponse<JsonObject>>

        @GET("/api/common_bll/v1/games/mobile_game_list")
        fun getGameListCall(): Call<ResponseBody>

        @GET("/api/multi_platform_manage_bff/v1/disaster/backup_domain/list")
        fun getBackupDomainList(): Observable<QyNetBaseResponse<JsonObject>>

        @POST("/api/common_bll/v1/member/action/pwd_login")
        fun loginWithPassword(@Body requestBody: RequestBody?): Observable<QyNetBaseResponse<JsonObject>>
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    private class Result : QyNetRequester.QyNetRequesterAllCallback<JsonObject?> {
        var data: JsonObject? = null
        var failure: Pair<Int, String?>? = null
        var httpCode = 0

        override fun onSuccess(data: JsonObject?, reqFlagParam: Any?) {
            this.data = data
        }

        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            failure = errCode to errMsg
            this.httpCode = httpCode
            return false
        }
    }

    @Before
    fun initRequester() {
        // the base URL the app hands over; the ApiHostOverride setting sends it to the stand-in
        QyNetRequester.getInstance().init(
            RuntimeEnvironment.getApplication(),
            QyNetRequesterConfig.Builder().apiBaseUrl("https://cbs.accel.example").build()
        )
    }

    @Test
    fun gameListReachesTheBackendAndTheCallbackGetsTheParsedData() {
        val result = Result()
        QyNetRequester.getInstance().execNetApiRequest(
            classService = Api::class.java,
            execRequestProvideMethod = object : QyNetRequester.QyNetRequesterProvideMethod<Api, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: Api): Any = retrofitService.getGameList()
            },
            isLoading = false,
            onceResultCallback = result
        )
        BackendRule.awaitOnMain { result.data != null || result.failure != null }

        assertEquals(null, result.failure)
        val games = result.data!!.getAsJsonArray("game_list")
        assertEquals(3, games.size())
        assertEquals("Sky Arena", games[0].asJsonObject.get("name").asString)
    }

    @Test
    fun aRefusedLoginReachesTheErrorCallbackWithTheServersCodeAndMessage() {
        val result = Result()
        val body = """{"email":"nobody@example.com","password":"wrong"}""".toRequestBody("application/json".toMediaType())
        QyNetRequester.getInstance().execNetApiRequest(
            classService = Api::class.java,
            execRequestProvideMethod = object : QyNetRequester.QyNetRequesterProvideMethod<Api, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: Api): Any = retrofitService.loginWithPassword(body)
            },
            isLoading = false,
            showErrorToast = false,
            onceResultCallback = result
        )
        BackendRule.awaitOnMain { result.data != null || result.failure != null }

        // a business failure comes with the server's status as httpCode and its msg
        assertEquals(1002, result.httpCode)
        assertTrue(result.failure!!.second!!.contains("wrong account or password"))
    }

    @Test
    fun aBodyWithoutTheEnvelopeIsHandedOverWhole() {
        val result = Result()
        QyNetRequester.getInstance().execNetApiRequest(
            classService = Api::class.java,
            execRequestProvideMethod = object : QyNetRequester.QyNetRequesterProvideMethod<Api, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: Api): Any = retrofitService.getBackupDomainList()
            },
            isLoading = false,
            onceResultCallback = result
        )
        BackendRule.awaitOnMain { result.data != null || result.failure != null }

        assertEquals(null, result.failure)
        assertTrue(result.data!!.has("CBS_DOMAIN"))
    }

    @Test
    fun aCookieGoesBackOnlyToItsHostAndEarlierCookiesStay() {
        // two hosts, so without the override that sends every host to the stand-in; each answer sets a cookie named by its path
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.remove("ApiHostOverride")
        val sent = mutableListOf<String?>()
        val client = OkHttpClient.Builder().addInterceptor(QyNetInterceptor()).addInterceptor { chain ->
            sent.add(chain.request().header("Cookie"))
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Set-Cookie", chain.request().url.encodedPath.drop(1) + "=1; Path=/")
                .body("{}".toResponseBody("application/json".toMediaType())).build()
        }.build()
        for (url in listOf("http://127.0.0.1/a", "http://127.0.0.1/b", "http://localhost/c", "http://127.0.0.1/d")) {
            client.newCall(Request.Builder().url(url).build()).execute().close()
        }

        assertEquals(listOf(null, "a=1;", null, "a=1;b=1;"), sent)
    }

    @Test
    fun aCallRequestWithoutAResultCallbackStillRuns() {
        var finished = false
        var errMsg: String? = null
        QyNetRequester.getInstance().execNetApiRequest<Api, Any, Any>(
            retrofitService = Api::class.java,
            qyNetRequesterProvideMethod = object : QyNetRequester.QyNetRequesterProvideMethod<Api, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: Api): Any = retrofitService.getGameListCall()
            },
            isSelfLoadingShow = false,
            isToastErrMsg = false,
            selfNetRequesterStateListener = object : QyNetRequester.QyNetRequesterStateListener {
                override fun onQyNetRequesterRequestStart(requestUrl: String?, reqFlagParam: Any?) {}
                override fun onQyNetRequesterCustomLoading(loadingMsgStr: String?, requestUrl: String?, reqFlagParam: Any?) = false
                override fun onQyNetRequesterRequestFinish(requestUrl: String?, reqFlagParam: Any?) {
                    finished = true
                }
                override fun onQyNetRequesterRequestErrMsg(errorMsg: String?, requestUrl: String?, reqFlagParam: Any?): Boolean {
                    errMsg = errorMsg
                    return false
                }
            }
        )
        BackendRule.awaitOnMain { finished }

        assertEquals(null, errMsg)
    }

    @Test
    fun initMergesItsHeadersWithAReadOnlyHeaderMap() {
        QyNetRequester.getInstance().init(RuntimeEnvironment.getApplication(), false, commonHeaderMap = mapOf("X-Client" to "tv"))

        val headers = QyNetRequester.getInstance().commonHeaderMap!!
        assertEquals("tv", headers["X-Client"])
        assertEquals("Keep-Alive", headers["Connection"])
    }
}
