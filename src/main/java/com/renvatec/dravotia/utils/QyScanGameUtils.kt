/*
 * Finds which installed apps are games the server knows and fetches their details, delivering one
 * (code, message, games) result through a callback. execScanGames chains the stages: fetch the
 * server's package list, enumerate non-system installed apps, probe each server package name when
 * that yields nothing, map local packages to server game ids, then request details for those ids.
 * Background stages run on a lazily created thread pool and post results to the main looper, while
 * network stages answer through requester callbacks. A failure ends the chain early with its own
 * numeric code, usually with a null list, and execDestroy tears the pool down between scans.
 */
package com.renvatec.dravotia.utils

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Handler
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAllGameListBean
import com.renvatec.dravotia.bean.QyAllGameListBean.GamePackage
import com.renvatec.dravotia.bean.QyGameDetailListBean
import com.renvatec.dravotia.bean.QyGameInfoBean.Game
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.QyReqRequester.ReqNetType.GetByNormal
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import unnamed.QyAccSdkHelper
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 功 能：查询/扫描已安装的游戏
 */
class QyScanGameUtils private constructor() {

    companion object {
        /**
         * The host package is added once, when the singleton is first built, and only if the
         * accelerator and its application already exist then; a host that becomes available later
         * is never excluded.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            QyScanGameUtils().apply {
                QyAccelerator.getInstanceOrNull()?.qyApplication?.packageName?.let {
                    //排除宿主应用自身
                    excludedPackages.add(it)
                }
            }
        }

        fun getInstance() = lazyInstance.value
    }

    /**
     * Both scans skip these names with an exact, case-sensitive contains check, unlike
     * isMatchedPackageName, which lowercases first.
     */
    private val excludedPackages = mutableListOf(
        "com.renvatec.app.accelerator",
        "mobi.htjsq.accelerator",
        "com.qulian.apps.android.gi"
    )
    /**
     * Null until checkThreadPool creates it; execDestroy resets it to null so the next scan builds
     * a fresh pool.
     */
    private var threadPool: ExecutorService? = null
    /**
     * Every entry starts with a dot and is lowercase because isMatchedPackageName compares it with
     * the text from the last dot of a lowercased local name, e.g. ".xy" from "com.a.game.xy".
     */
    private val channelPackages = object : ArrayList<String>() {
        init {
            add(".huawei")
            add(".baidu")
            add(".mi")
            add(".uc")
            add(".qihoo")
            add(".wdj")
            add(".anzhi")
            add(".dangle")
            add(".mzw")
            add(".vivo")
            add(".ewan")
            add(".lenovo")
            add(".am")
            add(".sy37")
            add(".mz")
            add(".yyh")
            add(".jifeng")
            add(".ks")
            add(".pps")
            add(".sogou")
            add(".snail")
            add(".ppw")
            add(".youxin")
            add(".coolpad")
            add(".tbt")
            add(".ky")
            add(".sky")
            add(".xy")
            add(".i4")
            add(".m4399")
            add(".aligames")
            add(".kunlun")
            add(".guopan")
            add(".aorayyh")
        }
    }
    /**
     * A local name equal to tencentPrefix plus the server name, or to the server name plus
     * nearmeSuffix or ppSuffix, counts as the same game.
     */
    private val tencentPrefix = "com.tencent.tmgp."
    private val nearmeSuffix = ".nearme.gamecenter"
    private val ppSuffix = ".all.pp"

    /**
     * Built once at construction in this order: nearmeSuffix, ppSuffix, then every channelPackages
     * entry.
     */
    val packageSuffixes = arrayListOf(nearmeSuffix, ppSuffix).apply { addAll(channelPackages) }
    /**
     * Shared stage timer: each stage resets it before starting so the following log line reports
     * only that stage's duration.
     */
    private var scanStartTime = 0L

    /**
     * 开始扫描本地安装的手游
     */
    fun execScanGames(callBack: (Int, String, List<Game>?) -> Unit) {
        // Failures from the pool stages reach callBack through the main looper; network-stage
        // results arrive on whichever thread the requester calls back on.
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils execScanGames enter")
        //检测Context
        checkAppContext(callBack) {
            //Step1:获取手游列表
            scanStartTime = System.currentTimeMillis()
            // The server list comes first because both the fallback probe and the id matching need
            // it.
            loadAllGameList { errCode, errMsg, packageList ->
                QyAccSdkHelper.getInstance().logMessage(
                    "QyScanGameUtils loadAllGameList ConsumeTime:${System.currentTimeMillis() - scanStartTime}ms errCode:${errCode}"
                )

                // With code 0 loadAllGameList always passes a non-empty list, so this check mainly
                // forwards 4004 or 4005.
                if (errCode != 0 || packageList.isNullOrEmpty()) {
                    //Step1:Err->直接返回
                    callBack.invoke(errCode, errMsg, null)

                } else {
                    //Step2:扫描本地安装的手游
                    scanStartTime = System.currentTimeMillis()
                    scanHasPermissionApps { errCodeScan, errMsgScan, scanGames ->
                        QyAccSdkHelper.getInstance().logMessage(
                            "QyScanGameUtils scanInstallAppForHasPermission ConsumeTime:${System.currentTimeMillis() - scanStartTime}ms errCode:$errCodeScan scanGames:${scanGames?.size ?: 0}款"
                        )

                        // Codes 4002, 4003, 4006, 4007 or 4008 stop the chain here with a null
                        // list.
                        if (errCodeScan != 0) {
                            //Step2-1:Err-直接返回
                            callBack.invoke(errCodeScan, errMsgScan, null)

                        } else {
                            // Reached only when enumeration succeeded on a non-empty installed
                            // list but every entry was filtered out (system, excluded, blank or
                            // without applicationInfo); an empty installed list reports 4007 and
                            // stops above instead.
                            if (scanGames.isNullOrEmpty()) {
                                //Step2-2:手动尝试扫描包
                                scanStartTime = System.currentTimeMillis()
                                // The lambda's scanGames shadows the outer one; only the server's
                                // names and aliases are probed here.
                                scanNotPermissionApps(packageList) { errCodeScanNotPermission, errMsgScanNotPermission, scanGames ->
                                    QyAccSdkHelper.getInstance().logMessage(
                                        "QyScanGameUtils scanInstallAppForNotPermission ConsumeTime:${System.currentTimeMillis() - scanStartTime}ms errCode:$errCodeScanNotPermission scanGames:${scanGames?.size ?: 0}款"
                                    )

                                    //Step2-3:扫描完毕
                                    if (errCodeScanNotPermission != 0) {
                                        //Step2-3-1:Err-直接返回
                                        callBack.invoke(errCodeScanNotPermission, errMsgScanNotPermission, null)

                                    } else {
                                        //Step2-3-2:Success-核心本地包与服务端包对比与处理
                                        execScanGamesCore(scanGames, packageList, callBack)
                                    }
                                }
                            } else {
                                //Step2-4:OK,直接返回
                                execScanGamesCore(scanGames, packageList, callBack)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 核心本地包与服务端包对比与处理
     *
     * @param scanGames 本地扫描到的手游
     * @param allGameList 服务端返回的全部手游列表
     * @param callBack 回调
     */
    private fun execScanGamesCore(scanGames: List<Game>?, allGameList: List<GamePackage>, callBack: (Int, String, List<Game>?) -> Unit) {
        // Runs even with an empty scan: checkMatchPackageName then yields null and loadGameDetails
        // answers 4010, so "no games installed" surfaces as that code.
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils execScanGamesCore enter")
        //Step1:获取本地能检测到的导入服务端的Id字符串
        scanStartTime = System.currentTimeMillis()
        // If the pool check fails, callBack receives 4002 or 4003 directly and this lambda never
        // runs.
        checkMatchPackageName(scanGames, allGameList, callBack) { selectedGameIds ->
            QyAccSdkHelper.getInstance().logMessage(
                "QyScanGameUtils checkMatchPackageName ConsumeTime:${System.currentTimeMillis() - scanStartTime}ms gameIds:$selectedGameIds"
            )

            //Step2:请求加载游戏详情列表
            scanStartTime = System.currentTimeMillis()
            loadGameDetails(selectedGameIds) { errCode, errMsg, detailGameList ->
                QyAccSdkHelper.getInstance().logMessage(
                    "QyScanGameUtils loadGameDetails ConsumeTime:${System.currentTimeMillis() - scanStartTime}ms errCode:${errCode} scanGames:${detailGameList?.size ?: 0}款"
                )

                // The details code is passed through unchanged, including 4011, which carries an
                // empty list rather than null.
                callBack.invoke(errCode, errMsg, detailGameList)
            }
        }
    }

    /**
     * 停止扫描本地安装的手游
     */
    fun execDestroy() {
        // Exceptions from shutdownNow are swallowed so teardown always reaches the reset and log
        // below.
        try {
            threadPool?.shutdownNow()
        } catch (ignore: Exception) {
        }
        // Without this reset checkThreadPool would find the shut-down pool and fail every later
        // scan with 4003.
        threadPool = null
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils execDestroy")
    }

    /**
     * 手动扫描本地服务端已存储的包是否安装（无需权限）
     *
     * @param allGameList 全部手游列表
     * @param callBack 回调
     */
    private fun scanNotPermissionApps(allGameList: List<GamePackage>, callBack: (Int, String, List<Game>?) -> Unit) {
        // For each server entry, asks the helper whether its main package is installed and builds
        // a Game from the helper's label, version name and version code; the result is posted back
        // through reportResult.
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForNotPermission enter:${allGameList.size}款")
        //检测ThreadPool
        checkThreadPool(callBack) {
            QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForNotPermission threadPool:$threadPool")
            //请求检测安装包
            threadPool?.execute {
                try {
                    val localGames = ArrayList<Game>()
                    var debugLine = 0
                    allGameList.forEach {
                        // debugLine counts the names probed, the main name plus aliases when it is
                        // rejected, e.g. one entry with two aliases whose main name is absent
                        // counts 3.
                        debugLine += 1
                        //跳过已排除的应用；主包名未安装时再检测其它包名
                        if (!it.package_name.isNullOrBlank() && !excludedPackages.contains(it.package_name) && QyAccSdkHelper.getInstance().isAppInstalled(it.package_name)) {
                            localGames.add(Game(QyAccSdkHelper.getInstance().getAppLabel(it.package_name), it.package_name, QyAccSdkHelper.getInstance().getAppVersionName(it.package_name), QyAccSdkHelper.getInstance().getAppVersionCode(it.package_name)))
                        } else {
                            // Aliases are tried only when the main name is blank, excluded or not
                            // installed, and each installed alias is added, so one server entry
                            // can yield several games.
                            it.other_package_name_list?.forEach { otherPackageName ->
                                debugLine += 1
                                if (!otherPackageName.isNullOrBlank() && !excludedPackages.contains(otherPackageName) && QyAccSdkHelper.getInstance().isAppInstalled(otherPackageName)) {
                                    localGames.add(Game(QyAccSdkHelper.getInstance().getAppLabel(otherPackageName), otherPackageName, QyAccSdkHelper.getInstance().getAppVersionName(otherPackageName), QyAccSdkHelper.getInstance().getAppVersionCode(otherPackageName)))
                                }
                            }
                        }
                    }
                    QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForNotPermission finish:${debugLine}款")
                    reportResult(0, "OK", localGames, callBack)
                } catch (e: Exception) {
                    QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForNotPermission error:${e.message}")
                    // Any exception discards the games found so far and reports 4009 with a null
                    // list.
                    reportResult(4009, "scanInstallAppForNotPermission error:${e.message}", null, callBack)
                }
            }
        }
    }

    /**
     * 查询本地已安装的非系统APP
     *
     * @param callBack 回调
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun scanHasPermissionApps(callBack: (Int, String, List<Game>?) -> Unit) {
        // Collects every installed non-system app, not just games; narrowing to games happens
        // later in checkMatchPackageName.
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForHasPermission enter")
        //检测ThreadPool
        checkThreadPool(callBack) {
            QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForHasPermission threadPool:$threadPool")
            //请求检测安装包
            threadPool?.execute {
                try {
                    // A missing application or package manager ends the stage with 4006.
                    val packageManager = QyAccelerator.getInstanceOrNull()?.qyApplication?.packageManager
                    if (packageManager == null) {
                        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForHasPermission getPackageManager null")
                        reportResult(4006, "scanInstallAppForHasPermission getPackageManager null", null, callBack)
                        return@execute
                    }

                    var packageInfoList: List<PackageInfo>? = null
                    // Flag 0 requests no extra package details; on newer Android versions the
                    // returned list is limited by package visibility rules.
                    packageInfoList = packageManager.getInstalledPackages(0)
                    // An empty result ends with 4007, which skips the name-probing fallback
                    // entirely.
                    if (packageInfoList.isNullOrEmpty()) {
                        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForHasPermission packageInfoList empty")
                        reportResult(4007, "scanInstallAppForHasPermission packageInfoList empty", null, callBack)
                        return@execute
                    }

                    val localGames = ArrayList<Game>()
                    for (i in 0 until packageInfoList.size) {
                        val packageInfo = packageInfoList[i] ?: continue

                        //excludedPackages：已排除的应用
                        if (packageInfo.packageName.isNullOrBlank() || excludedPackages.contains(packageInfo.packageName)) continue
                        // Entries without applicationInfo are logged and skipped, so the non-null
                        // assertions below only see non-null values.
                        if (packageInfo.applicationInfo == null) {
                            QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForHasPermission skip:${packageInfo.packageName}")
                            continue
                        }

                        //System Apps,not collect
                        if (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                            continue
                        } else {
                            localGames.add(Game(package_name = packageInfo.packageName).apply {
                                cn_name = packageInfo.applicationInfo!!.loadLabel(packageManager).toString()
                                version_name = packageInfo.versionName
                                // From API 28 the long version code is used; older versions widen
                                // the int versionCode.
                                version_code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                            })
                        }
                    }
                    reportResult(0, "OK", localGames, callBack)

                } catch (e: Exception) {
                    QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils scanInstallAppForHasPermission error:${e.message}")
                    // Any exception, e.g. from loadLabel, reports 4008 and drops the partial list.
                    reportResult(4008, "scanInstallAppForHasPermission error:${e.message}", null, callBack)
                }
            }
        }
    }

    /**
     * 加载游戏列表所有数据
     *
     * @param callBack ①errCode：状态码 ②errMsg：状态说明 ③AllGameList：数据
     */
    private fun loadAllGameList(callBack: (Int, String, List<GamePackage>?) -> Unit) {
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils loadAllGameList enter")
        // Plain GET against the configured server base address; the response must parse into
        // QyAllGameListBean.
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/game/app_game_package/android/list",
            reqNetType = GetByNormal,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    // Every requester failure maps to 4005, with the HTTP code and requester
                    // message folded into the text.
                    callBack.invoke(4005, "loadAllGameList err=>(${httpCode})${errMsg}", null)
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A parse returning null and a missing or empty package list both end as 4004.
                    val allGameList = JsonUtils.fromJson(data, QyAllGameListBean::class.java)
                    val gamePackageList = allGameList?.game_package_list
                    if (gamePackageList.isNullOrEmpty()) {
                        callBack.invoke(4004, "loadAllGameList empty", null)
                    } else {
                        callBack.invoke(0, "OK", gamePackageList)
                    }
                }
            }
        )
    }

    /**
     * 请求加载游戏详情列表
     *
     * @param gameIds 本地扫描到的Game对象中，是服务端的先存在条目
     * @param callBack ①errCode：状态码 ②errMsg：状态说明 ③scanGames：手机安装并已添加到服务端的手游（期间已过滤未添加到服务端的本地手游）
     */
    private fun loadGameDetails(gameIds: String?, callBack: (Int, String, List<Game>?) -> Unit) {
        // Sends the comma-joined ids as the selected_game_ids query parameter and returns the
        // server's games converted by the bean.
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils loadGameDetails enter")

        //Step1:参数检测
        if (gameIds.isNullOrBlank()) {
            // Blank ids, e.g. null from checkMatchPackageName when nothing matched, end here with
            // 4010 and no request.
            callBack.invoke(4010, "loadGameDetails gameIds empty", null)
            return
        }

        //Step2:调用获取游戏详情列表接口
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/open_platform/v1/hy/game/app_game_list",
            reqNetType = GetByNormal,
            curParamMap = hashMapOf("selected_game_ids" to gameIds),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    // Every requester failure maps to 4012, with the HTTP code in the message.
                    callBack.invoke(4012, "loadGameDetails err=>(${httpCode})${errMsg}", null)
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    //Step2-1:JsonBean转换
                    val detailGamesBean = JsonUtils.fromJson(data, QyGameDetailListBean::class.java)
                    val gameDetails = detailGamesBean?.games
                    // Unlike the other failures, 4011 passes an empty list instead of null.
                    if (gameDetails.isNullOrEmpty()) {
                        callBack.invoke(4011, "loadGameDetails gameDetails empty", ArrayList<Game>())
                        return
                    }

                    //Step3:DetailGame->QyGame
                    val qyGameList = detailGamesBean.convertDetailGameToQyGame()
                    callBack.invoke(0, "OK", qyGameList)
                }
            }
        )
    }

    /**
     * 上报主UI线程结果
     *
     * @param errCode 状态码
     * @param errMsg 状态说明
     * @param scanGames 通过各种校验的手游Game列表
     * @param callBack 结果回调接口对象
     */
    private fun reportResult(errCode: Int, errMsg: String, scanGames: List<Game>?, callBack: (Int, String, List<Game>?) -> Unit) {
        // If the application is gone, 4001 is delivered at once on the calling worker thread
        // rather than posted.
        checkAppContext(callBack) {
            // A new Handler on the main looper is made per call so callBack always runs on the
            // main thread; with no looper, 4020 is invoked on the worker thread.
            QyAccelerator.getInstanceOrNull()?.qyApplication?.mainLooper?.let {
                Handler(it).post { callBack.invoke(errCode, errMsg, scanGames) }
            } ?: callBack.invoke(4020, "execMainUiThreadCallback looper null", null)
        }
    }

    /**
     * 检测Context
     *
     * @param errorCallBack 回调(①errCode：状态码 ②errMsg：状态说明 ③errData：数据)
     * @param continueCallBack 检测通过后的回调
     */
    private fun checkAppContext(errorCallBack: (Int, String, List<Game>?) -> Unit, continueCallBack: () -> Unit) {
        // Only the presence of the accelerator's application is checked; callers run
        // continueCallBack synchronously on their own thread.
        if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
            errorCallBack.invoke(4001, "checkContextOrThreadPool App Null", null)
        } else {
            continueCallBack.invoke()
        }
    }

    /**
     * 检测线程池
     *
     * @param errorCallBack 回调(①errCode：状态码 ②errMsg：状态说明 ③errData：数据)
     * @param continueCallBack 检测通过后的回调
     */
    private fun checkThreadPool(errorCallBack: (Int, String, List<Game>?) -> Unit, continueCallBack: () -> Unit) {
        // The pool is created on demand as a cached pool, so each execute may start a new thread
        // when none is idle.
        if (threadPool == null) threadPool = Executors.newCachedThreadPool()
        if (threadPool == null) {
            errorCallBack.invoke(4002, "checkContextOrThreadPool Init Pool Failure", null)
        } else if (threadPool?.isShutdown == true) {
            errorCallBack.invoke(4003, "checkContextOrThreadPool Init Pool Error", null)
        } else {
            continueCallBack.invoke()
        }
    }

    /**
     * 1、分析本地已安装游戏包名，匹配服务端列表中与之相类似的游戏（包括别名），得到对应的服务端游戏Id。
     * 2、放入子线程中处理，然后在主线程回调
     *
     * @param scanGames 本地扫描到的安装游戏包名列表
     * @param allGameList 服务端返回的游戏列表（原始Bean类型-待处理）
     * @param callBack 线程池检测失败时的回调接口对象
     * @param localGamesCallBack 匹配到的服务端游戏Id（逗号分隔，无匹配时为null）回调
     */
    private fun checkMatchPackageName(scanGames: List<Game>?, allGameList: List<GamePackage>, callBack: (Int, String, List<Game>?) -> Unit, localGamesCallBack: (String?) -> Unit) {
        // Compares each server entry, and its aliases, with each scanned local package and reports
        // the matching server game ids through localGamesCallBack on the main thread.
        QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils checkMatchPackageName enter")
        //1、检测localScanGames
        if (scanGames.isNullOrEmpty()) {
            QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils checkMatchPackageName empty")
            // Answered synchronously on the caller's thread, which leads loadGameDetails to return
            // 4010.
            localGamesCallBack.invoke(null)
            return
        }

        //2、checkThreadPool
        checkThreadPool(callBack) {
            QyAccSdkHelper.getInstance().logMessage(
                "QyScanGameUtils checkMatchPackageName threadPool:${threadPool} allGameList:${allGameList.size}款 localGameList:${scanGames.size}款"
            )
            threadPool?.execute {
                // Ids keep the server list's order and each appears once: two local packages
                // matching game 12 still add "12" a single time.
                val matchGameIdList = ArrayList<String>()
                try {
                    allGameList.forEach { serviceGame ->
                        val serviceGameId = serviceGame.game_id.toString()
                        scanGames.forEach { localGame ->
                            if (isMatchedPackageName(localGame.package_name, serviceGame.package_name)) {
                                if (!matchGameIdList.contains(serviceGameId)) matchGameIdList.add(serviceGameId)
                            } else {
                                // Aliases of a server entry are tried only for local games whose
                                // name did not match its main package name.
                                serviceGame.other_package_name_list?.forEach {
                                    if (isMatchedPackageName(localGame.package_name, it)) {
                                        if (!matchGameIdList.contains(serviceGameId)) matchGameIdList.add(serviceGameId)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // The exception is only logged; ids collected before it are still reported
                    // below.
                    QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils checkMatchPackageName error:${e.message}")
                }

                //3、最终回调
                QyAccelerator.getInstanceOrNull()?.qyApplication?.mainLooper?.let { mainLooper ->
                    Handler(mainLooper).post {
                        // Matched ids 12 and 40 become "12,40"; no matches give null rather than
                        // an empty string.
                        localGamesCallBack.invoke(if (matchGameIdList.isNullOrEmpty()) null else matchGameIdList.joinToString(","))
                    }
                } ?: also {
                    // Without a main looper the callback gets null on the worker thread, so the
                    // chain ends in loadGameDetails with 4010.
                    QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils checkMatchPackageName mainLooper null")
                    localGamesCallBack.invoke(null)
                }
            }
        }
    }

    /**
     * 核心检测-本地-服务端包名是否相同
     *
     * @param localPkgName 本地包名
     * @param serverPkgName 待对比的服务端包名
     * @return true：相同
     */
    private fun isMatchedPackageName(localPkgName: String?, serverPkgName: String?): Boolean {
        // Null or empty on either side never matches.
        if (localPkgName.isNullOrEmpty() || serverPkgName.isNullOrEmpty()) return false
        try {
            // Both sides are lowercased with the default locale so the comparison ignores case.
            val trimLocal = localPkgName.lowercase(Locale.getDefault())
            val trimServer = serverPkgName.lowercase(Locale.getDefault())
            if (trimLocal == trimServer) return true

            //本地包名包含服务端包名时，仅渠道后缀、腾讯前缀或指定后缀的情况视为相同
            if (trimLocal.contains(trimServer)) {
                // The suffix runs from the last dot to the end, e.g. "com.a.game.xy" gives ".xy";
                // a local name without a dot makes substring(-1) throw, which the catch turns into
                // false.
                val channelSuffix = trimLocal.substring(trimLocal.lastIndexOf("."))
                // Example: local tencentPrefix + "abc" contains server "abc", its suffix ".abc" is
                // not a channel suffix, but it equals tencentPrefix plus the server name, so it
                // matches.
                return channelPackages.contains(channelSuffix) || trimLocal == "$tencentPrefix$trimServer" || trimLocal == "$trimServer$nearmeSuffix" || trimLocal == "$trimServer$ppSuffix"
            }
            return false

        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("QyScanGameUtils checkMatchPackageNameCore error:${e.message}")
            // Any exception counts as no match, so one odd name cannot abort the surrounding
            // matching loop.
            return false
        }
    }
}
