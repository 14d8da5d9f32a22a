/*
 * Gives the accelerator process strategy its game catalogue, search, report, scan and user-token
 * calls, and passes its constructor arguments on to the unified base class. Most query methods
 * follow the same path. They check that the SDK singleton reports an initialized application
 * context, build a URL from the configured base address and send the request through the shared
 * requester singleton. They then parse the JSON reply into a bean and hand it to the caller's
 * callback, with a status code from that method's own block, for example 5000, 5001, 5002 or 0 for
 * the category list. The token update and the acceleration pre-step both write user info into the
 * shared constant variable bean and push it to the statistics object.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameDetailListBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyInlineGameCategoryListBean
import com.renvatec.dravotia.bean.QyInlineRankingListBean
import com.renvatec.dravotia.bean.QyInlineSearGamesBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.bean.TopType
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.renvatec.dravotia.utils.QyScanGameUtils
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Combines the unified base class with the strategy interface. The same bean, statistics and
 * callbacks given here are forwarded unchanged to the base constructor.
 */
class GameAccelerateStrategy(
    private var serverDiffMills: Long,
    val strategyBean: QyAccProcessStrategy.ConstantVariableBean,
    val statistics: QyAccReportStatistics?,
    checkHttpErrorCodeHint: (Int, String?) -> Boolean,
    val startGameAccForStartVpn: (option: QyAccTransferBean, node: QyAcctNodeBean.Node?) -> Unit,
): QyUnifiedProcessStrategy(
    strategyBean,
    statistics,
    checkHttpErrorCodeHint,
    startGameAccForStartVpn,
), QyAccProcessStrategy{
    /**
     * Returns the server time offset given at construction; no method in this class assigns it
     * afterwards.
     */
    override fun getServerDiffMills(): Long {
        return serverDiffMills
    }

    /**
     * Methods in this class read the statistics through this accessor, and every call site uses a
     * null-safe call because statistics may be absent.
     */
    override fun getAccTime(): QyAccReportStatistics? {
        return statistics
    }

    override fun resetState() {

    }

    /**
     * Reports through loadQyGamesData with codes 5000 for an uninitialized SDK, 5001 for a request
     * failure, 5002 for an empty result and 0 with the converted bean on success.
     */
    override fun getGameCategoryList(
        tagId: Int,
        page: Int,
        pageSize: Int,
        onGameCategoryListCallBack: OnGameCategoryListCallBack?
    ) {
        // A missing singleton also counts as uninitialized, because the null-safe chain yields
        // null and null == true is false.
        val hasSdkInit: Boolean = QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true
        if (!hasSdkInit) {
            onGameCategoryListCallBack?.loadQyGamesData(false, 5000,
                "The SDK is not initialized, please call init in Application to initialize the SDK",
            )
            return
        }

        val gameTagsUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/game/tags"
        QyReqRequester.getInstance().execReqApiRequest(gameTagsUrl, QyReqRequester.ReqNetType.GetByNormal,
            hashMapOf<String, String>().apply {
                // A tagId of 0 means no tag filter, so the parameter is left out. For example,
                // tagId 0, page 1 and pageSize 20 send only page=1, page_size=20 and
                // app_type=android.
                if (tagId != 0) {
                    put("tag_id", tagId.toString())
                }
                put("page", page.toString())
                put("page_size", pageSize.toString())
                put("app_type", "android")
            },
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                // The message puts the HTTP code in brackets before the error text, e.g.
                // "getGameCategoryList err=>(404)Not Found".
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    onGameCategoryListCallBack?.loadQyGamesData(false, 5001,
                        "getGameCategoryList err=>($httpCode)$errMsg", null)
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A null parse result, a null conversion and a null or empty tag_list all make
                    // isEmpty true and end in code 5002.
                    val responseObj = JsonUtils.fromJson(data, QyInlineGameCategoryListBean::class.java)
                    val gameCategoryListBean = responseObj?.convertToQyGameCategoryListBean()
                    val isEmpty = gameCategoryListBean?.tag_list.isNullOrEmpty()
                    if (isEmpty) {
                        onGameCategoryListCallBack?.loadQyGamesData(false, 5002,
                            "getGameCategoryList is empty", null)
                        return
                    }
                    onGameCategoryListCallBack?.loadQyGamesData(true, 0, "OK", gameCategoryListBean)
                }
            })
    }

    /**
     * Uses the 8000 code block: 8000 for an uninitialized SDK, 8001 for a request failure and 8002
     * for an empty list. Unlike the other catalogue calls, this request sends no app_type
     * parameter.
     */
    override fun getGameInfoList(gameKeyStr: String?, onGameListCallBack: OnGameInfoListCallBack?) {
        val hasSdkInit: Boolean = QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true
        if (!hasSdkInit) {
            onGameListCallBack?.loadQyGamesData(false,
                8000, "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }

        val gameInfoListUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/game/app_game_list"
        QyReqRequester.getInstance().execReqApiRequest(gameInfoListUrl, QyReqRequester.ReqNetType.GetByNormal,
            hashMapOf<String, Any>().apply {
                // A null gameKeyStr is sent as an empty value.
                put("selected_game_ids", gameKeyStr ?: "")
            },
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    onGameListCallBack?.loadQyGamesData(false, 8001,
                        "getGameInfoList err=>($httpCode)$errMsg", null)
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // The converted value is itself the list, so a null body or conversion, or a
                    // list with no entries, ends in code 8002.
                    val responseObj = JsonUtils.fromJson(data, QyGameDetailListBean::class.java)
                    val gameDetailListBean = responseObj?.convertDetailGameToQyGame()
                    val isEmpty = gameDetailListBean.isNullOrEmpty()
                    if (isEmpty) {
                        onGameListCallBack?.loadQyGamesData(false, 8002,
                            "getGameInfoList is empty", null)
                        return
                    }
                    onGameListCallBack?.loadQyGamesData(true, 0, "OK", gameDetailListBean)
                }
            })
    }

    /**
     * Uses the 6000 code block. The ranking type is sent as the enum constant's name in top_type.
     */
    override fun getGameRankingList(
        topType: TopType,
        onGameRankingListCallBack: OnGameRankingListCallBack?
    ) {
        val hasSdkInit: Boolean = QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true
        if (!hasSdkInit) {
            onGameRankingListCallBack?.loadQyGamesData(false,
                6000, "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }

        val gameRankingListUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/game/hots"
        QyReqRequester.getInstance().execReqApiRequest(gameRankingListUrl, QyReqRequester.ReqNetType.GetByNormal,
            hashMapOf("top_type" to topType.name,"app_type" to "android"),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    onGameRankingListCallBack?.loadQyGamesData(false, 6001,
                        "getGameRankingList err=>($httpCode)$errMsg", null)
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val responseObj = JsonUtils.fromJson(data, QyInlineRankingListBean::class.java)
                    val qyRankingListBean = responseObj?.convertToQyRankingListBean()
                    // Emptiness is judged on top_list alone, so a ranking bean with no top_list
                    // entries ends in code 6002.
                    val isEmpty = qyRankingListBean?.top_list.isNullOrEmpty()
                    if (isEmpty) {
                        onGameRankingListCallBack?.loadQyGamesData(false, 6002,
                            "getGameRankingList is empty", null)
                        return
                    }
                    onGameRankingListCallBack?.loadQyGamesData(true, 0, "OK", qyRankingListBean)
                }
            })
    }

    /**
     * Checks the input before any network work. It answers through reportQyGamesData with 9000 for
     * an uninitialized SDK, 9001 for a null or empty list, 9002 for a request failure and 0 on
     * success.
     */
    override fun reportGameInfoList(
        gameInfoList: List<QyGameInfoBean.Game>?,
        onReportGameListCallBack: OnReportGameListCallBack?
    ) {
        val hasSdkInit: Boolean = QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true
        if (!hasSdkInit) {
            onReportGameListCallBack?.reportQyGamesData(false, 9000,
                "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }

        val isEmpty = gameInfoList.isNullOrEmpty()
        if (isEmpty) {
            onReportGameListCallBack?.reportQyGamesData(false, 9001,
                "reportGameInfoList is empty")
            return
        }
        val gameReportJsonArray = JSONArray()
        // Each game becomes one object with name, package and version. With org.json, putting a
        // null value removes the key, so a game whose field is null is sent without that key.
        gameInfoList?.forEach { qyGameDetail ->
            val gameReportJsonItemObject = JSONObject()
            gameReportJsonItemObject.put("name", qyGameDetail.cn_name)
            gameReportJsonItemObject.put("package", qyGameDetail.package_name)
            gameReportJsonItemObject.put("version", qyGameDetail.version_name)
            gameReportJsonArray.put(gameReportJsonItemObject)
        }

        // Reports go to the separate report server address rather than the base address used by
        // the catalogue calls.
        val gameReportUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/v1/client/not_find_game_report"
        // The whole array is serialized into one string under the "json" key of a raw POST.
        QyReqRequester.getInstance().execReqApiRequest(gameReportUrl, QyReqRequester.ReqNetType.PostByRaw,
            mapOf("json" to gameReportJsonArray.toString()),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    onReportGameListCallBack?.reportQyGamesData(false, 9002,
                        "reportGameInfoList err=>($httpCode)$errMsg")
                    return false
                }

                // The reply body is ignored; any successful response counts as a reported list.
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    onReportGameListCallBack?.reportQyGamesData(true, 0, "OK")
                }
            })
    }

    /**
     * Uses code 4000 for an uninitialized SDK. After that, the scan's own error code and message
     * are passed through unchanged.
     */
    override fun scanQyGames(onScanQyGameCallBack: OnScanQyGameCallBack?) {
        val hasSdkInit: Boolean = QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true
        if (!hasSdkInit) {
            onScanQyGameCallBack?.loadQyGamesData(false,
                4000, "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }

        QyScanGameUtils.getInstance().execScanGames {
            errCode, errMsg, qyGames ->
            QyScanGameUtils.getInstance().execDestroy()
            // Only an error code of 0 counts as success; the games list is forwarded as the scan
            // produced it.
            onScanQyGameCallBack?.loadQyGamesData(errCode == 0, errCode, errMsg, qyGames)
        }
    }

    override fun searchGame(
        searchKey: String?,
        onSearchGameCallBack: OnSearchGameCallBack?
    ) {
        // Uses the 7000 code block: 7000 for an uninitialized SDK, 7001 for a request failure and
        // 7002 for an empty result.
        val hasSdkInit: Boolean = QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true
        if (!hasSdkInit) {
            onSearchGameCallBack?.loadQyGamesData(false,
                7000, "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }

        val searchGameUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/game/search"
        // A null search key is sent as an empty keyword.
        QyReqRequester.getInstance().execReqApiRequest(searchGameUrl, QyReqRequester.ReqNetType.GetByNormal,
            hashMapOf("keyword" to (searchKey ?: ""),"app_type" to "android"),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    onSearchGameCallBack?.loadQyGamesData(false, 7001,
                        "searchGame err=>($httpCode)$errMsg", null)
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val responseObj = JsonUtils.fromJson(data, QyInlineSearGamesBean::class.java)
                    val qyGames = responseObj?.convertGameToQyGame()
                    val isEmpty = qyGames.isNullOrEmpty()
                    if (isEmpty) {
                        onSearchGameCallBack?.loadQyGamesData(false, 7002,
                            "searchGame is empty", null)
                        return
                    }
                    // Null entries are dropped from the list before it reaches the caller.
                    onSearchGameCallBack?.loadQyGamesData(true, 0, "OK", qyGames?.filterNotNull())
                }
            })
    }

    override fun execBusinessOperation(
        callTag: String?,
        callParam: Any?,
        callback: ((Boolean?, String?) -> Any?)?
    ) {
    }

    override fun reportGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
    }

    override fun kickDevices(
        needKickDeviceIds: String?,
        extraParam: Any?,
        callback: ((Boolean?, String?) -> Unit)?
    ) {
    }

    override fun isAccelerating(): Boolean? {
        execUnifiedApiInitConfig(true) { resetState() }
        return null
    }

    override fun startAccelerate(qyAccGameInfo: QyAcctGameInfo) {
    }

    override fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo) {
        getAccTime()?.setFileMd5(useGeoIpDbFileFlag, useGeoIpDbFilePath)
        startUnifiedAccProcess(qyAccGameInfo)
    }

    /**
     * The token and pre-step methods read and replace the user info held on this bean.
     */
    override fun getConstantVariableBean(): QyAccProcessStrategy.ConstantVariableBean {
        return strategyBean
    }

    /**
     * A null or blank token logs the user out locally. Any other token is exchanged with the
     * server for a login credential, which is then stored on the requester and in the user info.
     */
    override fun updateQyUserToken(
        setOrDelTokenStr: String?,
        extraGuidStr: String?,
        extraSaltStr: String?,
        callback: ((Boolean?, String?, String?) -> Unit)?
    ) {
        // The token itself is kept out of the log
        QyAccSdkHelper.getInstance().logMessage("=====updateExecQyUserToken===setOrDelTokenStr=>" +
                if (setOrDelTokenStr.isNullOrBlank()) "empty" else "***")
        val hasNoToken = setOrDelTokenStr.isNullOrBlank()
        if (hasNoToken) {
            // A blank token clears the stored credential and reports success without any network
            // call. When the requester has no key name, "Login-Credential" is used.
            QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
            callback?.invoke(true,null,null)
            return
        }
        // Token, guid, salt and client type are sent as query values; any that are null go as
        // empty strings.
        val getUserTokenInfoUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/user/get_info"
        QyReqRequester.getInstance().execReqApiRequest(getUserTokenInfoUrl, QyReqRequester.ReqNetType.GetByNormal,
            mapOf("token" to (setOrDelTokenStr ?: ""), "guid" to (extraGuidStr ?: ""), "salt" to (extraSaltStr ?: ""),
                "client_type" to (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString() ?: "")),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                // A failed exchange also clears the stored credential, so a stale one is not kept
                // after the failure.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("=====updateExecQyUserToken===err=>($httpCode)$errMsg")
                    QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
                    callback?.invoke(false, errMsg,null)
                    return false
                }
                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    val responseObj = JsonUtils.parseJsonObject(data)
                    // If the reply does not parse, hasLoginCredential is null, loginCredential
                    // stays null and the check below treats the reply like one without the field.
                    val hasLoginCredential = responseObj?.has("login_credential")
                    var loginCredential: String? = null
                    if (hasLoginCredential == true) {
                        loginCredential = responseObj.optString("login_credential")
                    }
                    // A missing, null or blank credential clears the stored token and reports
                    // false with "login_credential is empty".
                    if (hasLoginCredential == false || loginCredential == null || loginCredential.isBlank()) {
                        QyReqRequester.getInstance().updateQyUserToken(null, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", true)
                        callback?.invoke(false, "login_credential is empty",null)
                        return
                    }
                    // The credential is stored on the requester before the user info is updated.
                    // The user info entity is created only if none exists yet, so other fields
                    // already held on it are kept.
                    QyReqRequester.getInstance().updateQyUserToken(loginCredential, QyReqRequester.getInstance().qyUserTokenKey ?: "Login-Credential", false)
                    if (getConstantVariableBean().qyUserInfoBean != null) {
                        getConstantVariableBean().qyUserInfoBean!!.login_credential = loginCredential
                    } else {
                        getConstantVariableBean().qyUserInfoBean =
                            QyUserInfoBean.QyUserInfoEntity(login_credential = loginCredential)
                    }
                    // uid and username are copied only when present in the reply; username is
                    // stored as member_name.
                    val hasUid = responseObj?.has("uid")
                    if (hasUid == true) {
                        getConstantVariableBean().qyUserInfoBean?.uid = responseObj.optString("uid")
                    }
                    val hasUsername = responseObj?.has("username")
                    if (hasUsername == true) {
                        getConstantVariableBean().qyUserInfoBean?.member_name = responseObj.optString("username")
                    }
                    // The statistics receive the updated user info before the caller's callback
                    // runs.
                    getAccTime()?.setUserInfo(getConstantVariableBean().qyUserInfoBean)
                    callback?.invoke(true, null,null)
                }
            })
    }

    override fun validateQyUserToken(
        validateTokenStr: String?,
        checkCallback: ((Boolean?, String?) -> Unit)?
    ) {
        checkCallback?.invoke(true, null)
    }

    /**
     * Prepares the game from the acceleration info, applies its per-game switches and user info,
     * then hands it to the caller's pre-step function.
     */
    override fun startAccelerateWithPreStep(
        qyAccGameInfo: QyAcctGameInfo,
        startQyGameAcceleratePreStep: (game: QyGameInfoBean.Game?) -> Unit
    ) {
        // extraParam must be a Game or null, because a value of any other type makes this cast
        // throw.
        val gamePkgInfo = qyAccGameInfo.extraParam as QyGameInfoBean.Game?
        if (gamePkgInfo == null) {
            // A missing game is reported as VPN event 212, with the localized failure text and the
            // currently focused package and zone. The pre-step function is then not called.
            QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
                "QyAccProcessStrategyCallBackTag",
                212, QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_fail),
                getConstantVariableBean().curFocusAccGamePkgName,getConstantVariableBean().curFocusAccGameZoneFlag)
            return
        }
        // Only a null zone is replaced by the game's default zone; a zone that is already set is
        // kept.
        if (gamePkgInfo.zone == null) {
            gamePkgInfo.zone = gamePkgInfo.getDefaultZoneByGame()
        }
        // A flag that is not a Boolean, including null, turns hot update on. For example, flag
        // false gives false, while flag "no" gives true.
        this.isHotUpdateOpened = gamePkgInfo.flag as? Boolean ?: true
        // A tag that is not a String leaves the debug IP string null.
        this.debugTestAccIpStr = gamePkgInfo.tag as? String
        QyAccSdkHelper.getInstance().logMessage("======execGameAcceleratePreStep==>isHotUpdateOpened:$isHotUpdateOpened"
                + "==>debugTestAccIpStr:$debugTestAccIpStr")
        val extraParamObj = gamePkgInfo.extra
        // A user info entity carried in the game replaces the stored one. A blank credential on it
        // is filled from the SDK's current user token before the statistics are updated.
        if (extraParamObj is QyUserInfoBean.QyUserInfoEntity){
            this.getConstantVariableBean().qyUserInfoBean = extraParamObj
            if (this.getConstantVariableBean().qyUserInfoBean?.login_credential.isNullOrBlank()) {
                this.getConstantVariableBean().qyUserInfoBean?.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
            }
            getAccTime()?.setUserInfo(getConstantVariableBean().qyUserInfoBean)
        }
        startQyGameAcceleratePreStep.invoke(gamePkgInfo)
    }

    /**
     * Only -1 is answered, with the device info for the SDK's application. Any other value,
     * including null, gives null.
     */
    override fun queryFlag(flag: Int?): Any? {
        when(flag) {
            -1 -> {
                return QyAccSdkHelper.getInstance().getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            }
            else -> return null
        }
    }

    /**
     * Forwards the outcome of one node attempt to the speed-test singleton, with the game, area
     * and node IP exactly as given.
     */
    override fun reportAccResult(
        gameId: Int?,
        areaId: Int?,
        accNodeIp: String?,
        isAccSuccess: Boolean
    ) {
        QyAccSpeedTest.getInstance().recordAccNodeResult(gameId, areaId, accNodeIp, isAccSuccess)
    }
}
