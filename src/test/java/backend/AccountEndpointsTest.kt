package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melbezo.mobile.acclerater.model.EmailForRegisterApiBean
import com.melbezo.mobile.acclerater.model.LoginParameterBean
import com.melbezo.mobile.acclerater.model.RegisterByEmailApiBean
import com.melbezo.mobile.acclerater.model.ResetPwdByEmailApiBean
import com.melbezo.mobile.acclerater.model.UserBean
import com.qy.net.requester.QyNetRequester
import com.qy.net.requester.QyNetRequesterConfig
import com.qy.net.requester.bean.QyNetBaseResponse
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class AccountEndpointsTest {

    /** The member endpoints as tj/ApiService declares them. */
    interface Api {
        @POST("/api/common_bll/v1/member/action/email_for_register")
        fun sendRegisterEmailCode(@Body requestBody: RequestBody?): Observable<QyNetBaseResponse<JsonObject>>

        @POST("/api/common_bll/v1/member/action/register")
        fun register(@Body requestBody: RequestBody?): Observable<QyNetBaseResponse<UserBean>>

        @POST("/api/common_bll/v1/member/action/pwd_login")
        fun loginWithPassword(@Body requestBody: RequestBody?): Observable<QyNetBaseResponse<UserBean>>

        @POST("/api/common_bll/v1/member/action/email_for_reset_pwd")
        fun sendResetPasswordEmailCode(@Body requestBody: RequestBody?): Observable<QyNetBaseResponse<JsonObject>>

        @POST("/api/common_bll/v1/member/action/reset_pwd")
        fun resetPassword(@Body requestBody: RequestBody?): Observable<QyNetBaseResponse<JsonObject>>

        @GET("/api/common_bll/v1/member/detail")
        fun getUserInfo(@Header("Login-Credential") loginCredential: String?): Observable<QyNetBaseResponse<UserBean>>
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    private class Result<T> : QyNetRequester.QyNetRequesterAllCallback<T?> {
        var data: T? = null
        var failure: Pair<Int, String?>? = null
        var done = false

        override fun onSuccess(data: T?, reqFlagParam: Any?) {
            this.data = data
            done = true
        }

        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            failure = httpCode to errMsg
            done = true
            return false
        }
    }

    @Before
    fun initRequester() {
        QyNetRequester.getInstance().init(
            RuntimeEnvironment.getApplication(),
            QyNetRequesterConfig.Builder().apiBaseUrl("https://cbs.accel.example").build()
        )
    }

    private fun <T> call(request: (Api) -> Observable<QyNetBaseResponse<T>>): Result<T> {
        val result = Result<T>()
        QyNetRequester.getInstance().execNetApiRequest(
            classService = Api::class.java,
            execRequestProvideMethod = object : QyNetRequester.QyNetRequesterProvideMethod<Api, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: Api): Any = request(retrofitService)
            },
            isLoading = false,
            showErrorToast = false,
            onceResultCallback = result
        )
        BackendRule.awaitOnMain { result.done }
        return result
    }

    private fun json(bean: Any): RequestBody = Gson().toJson(bean).toRequestBody("application/json; charset=utf-8".toMediaType())

    @Test
    fun aNewUserSignsUpByEmailCodeThenSignsInAndReadsTheAccount() {
        val email = "new.user@example.com"
        assertNull(call { it.sendRegisterEmailCode(json(EmailForRegisterApiBean(email))) }.failure)
        val code = backend.server.account.lastCode("register", email)

        val wrong = call { it.register(json(RegisterByEmailApiBean(email, "secret1", if (code == "000000") "111111" else "000000"))) }
        assertEquals(1006, wrong.failure!!.first)

        val registered = call { it.register(json(RegisterByEmailApiBean(email, "secret1", code))) }
        assertNotNull(registered.data!!.login_credential)

        val login = call { it.loginWithPassword(json(LoginParameterBean(password = "secret1", username = email))) }
        val token = login.data!!.login_credential
        val info = call { it.getUserInfo(token) }
        assertEquals(email, info.data!!.email)
        assertEquals(registered.data!!.uid, info.data!!.uid)
    }

    @Test
    fun aResetPasswordReplacesTheOldOne() {
        val email = "reset.user@example.com"
        call { it.sendRegisterEmailCode(json(EmailForRegisterApiBean(email))) }
        call { it.register(json(RegisterByEmailApiBean(email, "old-pass", backend.server.account.lastCode("register", email)!!))) }

        assertNull(call { it.sendResetPasswordEmailCode(json(EmailForRegisterApiBean(email))) }.failure)
        val code = backend.server.account.lastCode("reset", email)!!
        assertNull(call { it.resetPassword(json(ResetPwdByEmailApiBean(email, "new-pass", code))) }.failure)

        assertEquals(1002, call { it.loginWithPassword(json(LoginParameterBean(password = "old-pass", username = email))) }.failure!!.first)
        assertNotNull(call { it.loginWithPassword(json(LoginParameterBean(password = "new-pass", username = email))) }.data!!.login_credential)
    }
}
