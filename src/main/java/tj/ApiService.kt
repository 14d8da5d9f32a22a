/*
 * Declares, through Retrofit annotations, the HTTP endpoints the client calls: game catalogue and
 * search, translation, registration and login, verification codes, password reset, payment orders
 * and proofs, ads, CDK codes, virtual-space settings and event reporting. Retrofit generates the
 * implementation, and each method call becomes one request built from its path, query, form-field,
 * multipart or body arguments. Default values read shared state: AppConfig,
 * UserManager.Credentials, LanguageHelper, LanguageUtils, AppUtils and Build. Because Retrofit
 * skips a header whose value is null, getUserInfo with its default sends no Login-Credential
 * header at all. Several endpoints send the literal "AES-ECB" as a crypto_method or method value,
 * so the matching request fields or response data are encrypted elsewhere.
 */
package tj

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.model.BadgeStatusModel
import com.melbezo.mobile.acclerater.model.ChannelInfoBean
import com.melbezo.mobile.acclerater.model.ClientAdDataV3Bean
import com.melbezo.mobile.acclerater.model.DownloadDetailsResponseBean
import com.melbezo.mobile.acclerater.model.ExchangeCdkResultModel
import com.melbezo.mobile.acclerater.model.GameDetailBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GamePackAgeListBean
import com.melbezo.mobile.acclerater.model.GameTagListBean
import com.melbezo.mobile.acclerater.model.GeneralStateBean
import com.melbezo.mobile.acclerater.model.GoogleLoginResultBean
import com.melbezo.mobile.acclerater.model.GuestLoginResultBean
import com.melbezo.mobile.acclerater.model.NtpTimeBean
import com.melbezo.mobile.acclerater.model.PayOrderInfoBean
import com.melbezo.mobile.acclerater.model.RealTimeTranslationConfigCheckResultModel
import com.melbezo.mobile.acclerater.model.SearchCdkResultModel
import com.melbezo.mobile.acclerater.model.SpaceEntryConfigBean
import com.melbezo.mobile.acclerater.model.SpaceGoogleSuiteConfigModel
import com.melbezo.mobile.acclerater.model.TrialRewardBean
import com.melbezo.mobile.acclerater.model.TrialRewardQualificationBean
import com.melbezo.mobile.acclerater.model.UserBean
import com.melbezo.mobile.acclerater.model.UserExpandInfoBean
import com.melbezo.mobile.acclerater.model.VsGameListBean
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.qy.net.requester.bean.QyNetBaseResponse
import io.reactivex.Observable
import java.util.Locale
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Every path starts with "/", so Retrofit resolves it against the host root and drops any path
 * segment in the base URL. Methods returning Observable get a QyNetBaseResponse wrapper parsed into a
 * typed model. Methods returning Call<ResponseBody> hand back the raw body, so the caller parses
 * it and must close it. Default arguments, such as the app version, the token from
 * UserManager.Credentials and platformTag, are worked out again on every call that leaves them
 * out. A login or logout in between is therefore picked up without rebuilding the service. When
 * the token is null, the Login-Credential header is sent as an empty string, not left out.
 */
interface ApiService {

    /**
     * 游戏详情接口
     */
    @GET("/api/common_bll/v1/games/mobile_game_list/{game_id}/detail")
    fun getGameDetail(
        @Path("game_id") gameId: Int,
        @Query("version") version: String = AppUtils.getAppVersionName(),
        @Query("client_type") appType: Int = 20
    ): Observable<QyNetBaseResponse<GameDetailBean>>

    /**
     * Takes no query, header or body arguments, so every call sends the same request. The
     * dictionary comes back as an unparsed ResponseBody, so the caller reads and decodes it. As
     * with any Retrofit Call, each returned instance can run only once; executing it a second time
     * throws IllegalStateException, so a retry needs clone() or a fresh call to this method.
     */
    @GET("/api/common_bll/v1/client/translate_dict")
    fun getTranslateDict(): Call<ResponseBody>

    /**
     * 按关键字搜索游戏
     */
    @GET("/api/common_bll/v1/games/mobile_game_list/search/by_keyword")
    fun searchGameByKeyword(
        @Query("keyword") keyword: String,
        @Query("app_type") appType: String = "android"
    ): Observable<QyNetBaseResponse<GameListBean>>

    /**
     * Paged version of the tag filter; getAllGameTagList calls the same path without page or
     * page_size and defaults tag_id to -1. Retrofit appends query parameters in declaration order.
     * For example, tagId 3, page 2 and pageSize 20 produce
     * ?tag_id=3&page=2&page_size=20&app_type=android. The code does not set which number the first
     * page uses, so callers must follow the server's convention.
     */
    @GET("/api/common_bll/v1/games/mobile_game_list/filter/by_tag")
    fun getAllGameByTag(
        @Query("tag_id") tagId: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("app_type") appType: String = "android"
    ): Observable<QyNetBaseResponse<GameTagListBean>>

    /**
     * All requested ids travel in one selected_game_ids parameter, so the caller must join them
     * into a single string before calling. Unlike the search and tag endpoints next to it, this
     * request sends no app_type parameter. The result is parsed into the same GameListBean type
     * that searchGameByKeyword returns.
     */
    @GET("/api/common_bll/v1/games/mobile_game_list")
    fun getGameListByIds(
        @Query("selected_game_ids") gameIds: String
    ): Observable<QyNetBaseResponse<GameListBean>>

    /**
     * Takes game_id as a String query value, while getGameDetail takes an Int path segment. The
     * payload is typed as String, so the wrapper's data arrives undecoded and the caller has to
     * parse or decrypt it. The related preCheckSelvaNor posts a game_ids form field to the v2
     * pre_check path, and it also returns a String payload.
     */
    @GET("/api/common_bll/v1/game_hook/detail")
    fun getSelvaNorDetail(
        @Query("game_id") gameId: String
    ): Observable<QyNetBaseResponse<String>>

    @GET("/api/translate_bff/v1/vocabulary_url")
    fun getVocabularyUrl(
        @Query("game_id") game_id: String?,
        @Query("app_type") appType: String?,
        @Query("package_name") packageName: String?,
        @Query("translate_type") translateType: String?,
        @Query("target_lan") targetLan: String
    ): Observable<QyNetBaseResponse<String>>

    /**
     * The default channel_key is read from AppConfig.platformTag each time the method is called.
     * googleLogin and vkLogin send the same value as their channel_id default, so all three
     * requests carry the same tag unless a caller passes one explicitly. Passing a different key
     * queries another channel without changing AppConfig.
     */
    @GET("/api/common_bll/v1/client_channel")
    fun getClientChannelList(
        @Query("channel_key") channelKey: String = AppConfig.platformTag
    ): Observable<QyNetBaseResponse<ChannelInfoBean>>

    /**
     * 获取游戏工具信息
     */
    @GET("/api/game_tool_bff/v3/tool/info")
    fun getToolInfo(
        @Query("game_ids") gameId: String,
        @Header("Virtual-System") virtualSystem: String
    ): Observable<QyNetBaseResponse<String>>

    /**
     * 发送邮箱注册验证码
     */
    @POST("/api/common_bll/v1/member/action/email_for_register")
    fun sendRegisterEmailCode(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 校验验证码结果
     */
    @GET("/api/common_bll/v1/member/action/validate_email_code")
    fun validateEmailCode(
        @Query("email") email: String,
        @Query("email_code") emailCode: String,
        @Query("email_type") emailType: String
    ): Call<ResponseBody>


    /**
     * 发送短信注册验证码
     */
    @POST("/api/common_bll/v1/member/action/sms_for_register")
    fun sendRegisterSmsCode(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 极验验证校验
     */
    @POST("/api/common_bll/v1/geetest4/action/valid")
    fun validateGeetest(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 邮箱注册账号
     */
    @POST("/api/common_bll/v1/member/action/register")
    fun register(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 手机号注册账号
     */
    @POST("/api/common_bll/v1/member/action/register_by_mobile")
    fun registerByMobile(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /** 0元续费活动 **/
    @GET("/api/common_bll/v1/zero_order_renew")
    fun getZeroOrderRenew(): Call<ResponseBody>

    /**
     * 获取Token
     */
    @POST("/api/translate_bff/external/v1/access_token")
    fun getTranslateAccessToken(@Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * 获取Ntp时间接口
     */
    @GET("/api/common_bll/v1/external/ntp_time")
    fun getNtpTime(): Observable<QyNetBaseResponse<NtpTimeBean>>

    /**
     * 上传支付凭证消耗
     */
    @POST("/api/order_bll/v1/orders/action/upload_proof")
    fun uploadProof(
        @Body requestBody: RequestBody?,
        @Header("Login-Credential") loginCredential: String = UserManager.Credentials.token ?: ""
    ): Call<ResponseBody>

    /**
     * 上传ruStore支付凭证
     */
    @FormUrlEncoded
    @POST("/api/order_bll/v2/orders/action/upload_proof")
    fun uploadProofRuStore(
        @Field("pay_proof") payProof: String?,
        @Field("proof_type") proofType: String = "RU_STORE",
        @Field("product_id") productId: String?,
        @Header("Login-Credential") loginCredential: String = UserManager.Credentials.token ?: ""
    ): Call<ResponseBody>

    /**
     * 节点国家测速结果提交
     */
    @FormUrlEncoded
    @POST("/api/common_bll/v1/country_delay")
    fun submitNodeAreaDelay(
        @Field("crypto_delay_info") cryptoDelayInfo: String?,
        @Field("crypto_method") cryptoMethod: String? = "AES-ECB",
        @Field("client_type") clientType: Int? = 20
    ): Call<ResponseBody>

    /**
     * 工具徽章状态
     */
    @GET("/api/game_tool_bff/v1/tool/badge_status")
    fun getBadgeStatus(
        @Query("features") objectType: String
    ): Observable<QyNetBaseResponse<BadgeStatusModel>>

    /**
     * 客户端配置
     */
    @GET("/api/common_bll/v1/client/config")
    fun getClientConfig(
        @Query("client_version") version: String = AppUtils.getAppVersionName(),
        @Query("client_type") clientType: String = "Mobile-Android",
        @Query("crypto_method") cryptoMethod: String = "AES-ECB"
    ): Observable<QyNetBaseResponse<String>>

    /**
     * 国际电话区号
     */
    @GET("/api/common_bll/v1/idd_code")
    fun getIddCode(): Call<ResponseBody>


    /**
     * 重置密码获取邮箱验证码
     */
    @POST("/api/common_bll/v1/member/action/email_for_reset_pwd")
    fun sendResetPasswordEmailCode(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 重置密码获取短信验证码
     */
    @POST("/api/common_bll/v1/member/action/sms_for_reset_pwd")
    fun sendResetPasswordSmsCode(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 通过手机号重置密码
     */
    @POST("/api/common_bll/v1/member/action/reset_pwd_by_mobile")
    fun resetPasswordByMobile(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 发送打点接口
     */
    @POST("/api/data_report/client/submit_action_event")
    fun submitActionEvent(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 发送点击打点接口
     */
    @POST("/api/data_report/client/click_event")
    fun submitUniversalInterface(
        @Body requestBody: RequestBody?,
        @Header("Login-Credential") loginCredential: String? = UserManager.Credentials.token ?: ""
    ): Call<ResponseBody>


    /**
     * 获取游戏下载详情
     */
    @GET("/api/common_bll/v1/game/app_download_detail/{game_id}")
    fun getGameDetails(
        @Path("game_id") gameId: String,
        @Query("method") method: String = "AES-ECB"
    ): Observable<QyNetBaseResponse<DownloadDetailsResponseBean>>

    /**
     * 游戏翻译上传图片
     */
    @Multipart
    @POST("/api/translate_bff/external/v1/img_translate")
    fun translateImage(
        @Part image: MultipartBody.Part,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<ResponseBody>

    /*
     * 广告列表
     */
    @GET("/api/common_bll/v3/client_advertisements")
    fun getClientAdvertisementsV3(
        @Query("client_type") clientType: String = "android".uppercase(Locale.ROOT),
        @Query("version") appVersion: String = AppUtils.getAppVersionName(),
        @Query("client_advertise_types") clientAdvertiseTypes: String,
        @Query("game_ids") gameIds: String?,
        @Query("country_code") countryCode: String = LanguageUtils.getSystemLanguage().country,
        @Query("app_type") appType: String? = "android"
    ): Observable<QyNetBaseResponse<ClientAdDataV3Bean>>

    /*
     * 游戏分类
     */
    @GET("/api/common_bll/v1/games/mobile_game_list/filter/by_tag")
    fun getAllGameTagList(
        @Query("tag_id") tagId: Int = -1,
        @Query("app_type") appType: String = "android"
    ): Observable<QyNetBaseResponse<GameTagListBean>>

    /**
     * 新手礼包资格
     */
    @POST("/api/common_bll/v1/member/reward_qualification")
    fun getTrialRewardQualification(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<TrialRewardQualificationBean>>

    /*
     * 认领奖励
     */
    @POST("/api/common_bll/v1/member/reward")
    fun claimTrialReward(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<TrialRewardBean>>

    /**
     * 退出登录
     */
    @POST("/api/common_bll/v1/member/action/logout")
    fun logout(): Observable<QyNetBaseResponse<GeneralStateBean>>

    /**
     * 提交游戏帐号上报
     */
    @POST("/api/data_report/client/acct_score")
    fun submitAccountScore(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<String>>

    /**
     * 获取套餐
     */
    @GET("/api/order_bll/v1/packages")
    fun getPayPackages(
        @Query("sale_channel") saleChannel: String,
        @Query("package_type") packageType: String,
        @Query("service_type") serviceType: String,
        @Query("Client-Language") countryCode: String = LanguageHelper.getLanguageCode(),
        @Header("Login-Credential") loginCredential: String = UserManager.Credentials.token ?: ""
    ): Call<ResponseBody>


    /*
     * 邮箱/账号登录
     */
    @POST("/api/common_bll/v1/member/action/pwd_login")
    fun loginWithPassword(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<UserBean>>

    /*
     * 游客登录
     */
    @POST("/api/common_bll/v1/guest_login")
    fun guestLogin(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<GuestLoginResultBean>>

    /*
     * Google 登录
     */
    @GET("/api/third_party_login/v2/member/google/login")
    fun googleLogin(
        @Query("token") code: String,
        @Query("channel_id") channel_id: String? = AppConfig.platformTag
    ): Observable<QyNetBaseResponse<GoogleLoginResultBean>>

    /*
     * VK 登录
     */
    @GET("/api/third_party_login/v2/member/vk/login")
    fun vkLogin(
        @Query("token") code: String,
        @Query("channel_id") channel_id: String? = AppConfig.platformTag,
        @Query("auth_way") auth_way: String? = "ID_VK"
    ): Observable<QyNetBaseResponse<GoogleLoginResultBean>>

    /*
     * 充值中心 -> 套餐列表
     */
    @GET("/api/common_bll/v1/games/mobile_package_list")
    fun getAppGamePackage(
        @Query("app_type") appType: String = "android"
    ): Observable<QyNetBaseResponse<GamePackAgeListBean>>

    /*
     * 充值中心 -> 创建订单
     */
    @FormUrlEncoded
    @POST("/api/order_bll/v1/orders/action/create")
    fun createPayOrder(
        @Field("pay_type") payType: Int,
        @Field("package_id") packageId: String,
        @FieldMap otherParamMap: MutableMap<String, String>,
        @Header("Login-Credential") loginCredential: String = UserManager.Credentials.token ?: ""
    ): Observable<QyNetBaseResponse<PayOrderInfoBean>>

    /*
    * 用户个人信息
    */
    @GET("/api/common_bll/v1/member/detail")
    fun getUserInfo(
        @Header("Login-Credential") loginCredential: String? = null
    ): Observable<QyNetBaseResponse<UserBean>>

    /*
    * 用户扩展信息
    */
    @GET("/api/common_bll/v1/members/expand")
    fun getUserExpandInfo(): Observable<QyNetBaseResponse<UserExpandInfoBean>>

    /*
    * 兑换券兑换  -> 兑换
    */
    @POST("/api/award_center_service/v2/cdk/exchange")
    fun exchangeCdk(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<ExchangeCdkResultModel>>

    /*
     * 兑换券查询
     */
    @GET("/api/award_center_service/v2/cdk/search")
    fun searchCdk(
        @Query("cdk_key") keyword: String,
        @Query("product") product: String = "melbezo"
    ): Observable<QyNetBaseResponse<SearchCdkResultModel>>

    /*
    * 虚拟空间上架游戏列表
    */
    @GET("/api/common_bll/v1/game/virtual_space/list")
    fun getVirtualSpaceGameLib(
        @Query("need_adv") needAdv: Int = 0,
        @Query("adv_merchant") advMerchant: String = Build.BRAND
    ): Observable<QyNetBaseResponse<VsGameListBean>>

    /**
     * 虚拟空间插件配置
     */
    @GET("/api/common_bll/v1/virtual_space/plugin_config")
    fun getVirtualSpacePluginConfig(): Observable<QyNetBaseResponse<SpaceGoogleSuiteConfigModel>>

    /**
     * 虚拟空间渠道配置
     */
    @GET("/api/common_bll/v1/virtual_space/channel_config")
    fun getVirtualSpaceChannelConfig(): Observable<QyNetBaseResponse<SpaceEntryConfigBean>>

    /**
     * 游客审核模式
     */
    @GET("/api/common_bll/v1/android_guest")
    fun guestAuditMode(
        @Query("client_version") version: String = AppUtils.getAppVersionName(),
        @Query("client_channel") channel: String = (AppConfig.defaultLimit ?: 1000).toString(),
    ): Call<ResponseBody>

    /**
     * 校验短信验证码
     */
    @GET("/api/common_bll/v1/member/action/validate_sms_code")
    fun validateSmsCode(
        @Query("mobile") mobile: String,
        @Query("sms_code") smsCode: String,
        @Query("sms_type") emailType: String
    ): Call<ResponseBody>

    /**
     * 重置密码
     */
    @POST("/api/common_bll/v1/member/action/reset_pwd")
    fun resetPassword(
        @Body requestBody: RequestBody?
    ): Call<ResponseBody>

    /**
     * 上报事件检查
     */
    @GET("/api/common_bll/v1/member/report/check")
    fun checkReportEvent(
        @Query("event") checkEventName: String
    ): Observable<QyNetBaseResponse<String>>

    /**
     * 游戏Hook预检查
     */
    @FormUrlEncoded
    @POST("/api/common_bll/v2/game_hook/pre_check")
    fun preCheckSelvaNor(
        @Field("game_ids") gameIds: String
    ): Observable<QyNetBaseResponse<String>>

    /**
     * 查询IP信息
     */
    @GET("/api/common_bll/v2/ip_info")
    fun getIpInfo(
        @Query("ip") ipStr: String?
    ): Observable<QyNetBaseResponse<String>>

    /**
     * 提交客户端搜索行为
     */
    @POST("/api/data_report/client/submit_client_search_act")
    fun submitSearchAct(
        @Body requestBody: RequestBody?,
        @Query("version") version: String? = AppUtils.getAppVersionName()
    ): Call<ResponseBody>

    /**
     * 检查实时翻译是否支持该游戏配置
     */
    @POST("/api/translate_bff/v1/check_support_game_config")
    fun checkSupportGameConfig(
        @Body requestBody: RequestBody?
    ): Observable<QyNetBaseResponse<RealTimeTranslationConfigCheckResultModel>>

}
