/*
 * Tracks which supported games are installed and whether each can start or needs an update. A full
 * load asks for the installed-apps permission, caches the server's game-package list in MMKV, and
 * scans installed packages, probing listed names one by one when the scan comes back empty. It
 * then waits on scanLatch before matching local packages to listed games and fetching their
 * details. gameList, localPackages and gameMap are shared mutable state that addInstalledGame,
 * addGame and removeLocalPackage later patch in place. Results go out through GamesCallback and
 * InstallCallback, which only requestInstalledAppsPermission sets.
 */
package com.melbezo.mobile.acclerater.tool.gametools

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import tj.ApiService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.BeanAppPackageData
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GamePackAgeListBean
import com.melbezo.mobile.acclerater.model.LocalAppPackage
import com.melbezo.mobile.acclerater.model.ScanInstallAppResult
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.logException
import com.qy.net.requester.QyNetRequester
import com.tencent.mmkv.MMKV
import app.event.DelayedTask
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import logging.AppLogger
import receiver.PackageChangeReceiver
import app.executor.BackgroundTask
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ActivityUtils

/**
 * Process-wide singleton: every field below lives for the whole process and is shared by all
 * callers, with BackgroundTask bodies and a plain thread reading and writing it alongside the
 * calling threads.
 */
object GameManager {
    /**
     * Listener for per-game install and removal events; it is set only by
     * requestInstalledAppsPermission, so addInstalledGame and removeLocalPackage notify nobody
     * until that has run.
     */
    private var installCallback: InstallCallback? = null

    /**
     * Listener that receives gameList whenever it is refilled or patched; it is set in the same
     * place as installCallback and is also used by addGame.
     */
    private var gamesCallback: GamesCallback? = null

    /**
     * Lowercase suffixes, each starting with a dot, that matchPackageName accepts as the last
     * segment of an installed package whose name contains a listed name. Entries must stay
     * lowercase and keep the leading dot, because they are compared with a lowercased substring
     * taken from the last dot onward.
     */
    private val channelSuffixes = arrayListOf(
        ".huawei", ".baidu", ".mi", ".uc", ".qihoo", ".wdj", ".anzhi", ".dangle", ".mzw", ".vivo",
        ".ewan", ".lenovo", ".am", ".sy37", ".mz", ".yyh", ".jifeng", ".ks", ".pps", ".sogou",
        ".snail", ".ppw", ".youxin", ".coolpad", ".tbt", ".ky", ".sky", ".xy", ".i4", ".m4399",
        ".aligames", ".kunlun"
    )

    /**
     * Index from game_id to game. Only addInstalledGame puts entries here, for the games it
     * appends, and removeLocalPackage removes them, so the games from a full load are not indexed.
     */
    val gameMap: ConcurrentHashMap<Int, GameListBean.Game> by lazy { ConcurrentHashMap() }

    /**
     * 本地安装的应用列表
     */
    private var localPackages: CopyOnWriteArrayList<BeanAppPackageData> = CopyOnWriteArrayList()

    /**
     * 游戏列表
     */
    private var gameList: CopyOnWriteArrayList<GameListBean.Game> =
        CopyOnWriteArrayList()

    /**
     * Gate between the device scan and runCollectGameIds: the collector awaits it,
     * applyScannedPackages counts it down, and queryGamePackages swaps in a fresh latch of count
     * one before each collection, because a latch already at zero would let the collector run on
     * stale packages.
     */
    private var scanLatch = CountDownLatch(1)

    /**
     * 游戏包变化的接收器
     */
    private var packageReceiver: PackageChangeReceiver? = null

    /**
     * Returns the last persisted package snapshot, or an empty LocalAppPackage when the key is
     * absent or parsing yields null, so callers can read datas without a null check.
     */
    private fun readLocalAppPackage(): LocalAppPackage {
        return (if (MMKV.defaultMMKV().contains("localAppPackageNew")) {
            val localAppPackageJson = MMKV.defaultMMKV().decodeString("localAppPackageNew")
            JsonUtils.fromJson(localAppPackageJson, LocalAppPackage::class.java)
        } else null)
            ?: LocalAppPackage()
    }

    /**
     * Starts a full load. queryGamePackages issues the server request, and only after its success
     * or failure callback does this lambda start the device scan that eventually releases
     * scanLatch for the collector that request queued.
     */
    private fun loadGamesFromPackages(gameIds: List<Int>?, gamesCallBack: GamesCallback, context: Context) {
        queryGamePackages(gameIds, gamesCallBack) {
            val cachedGameApps = readLocalAppPackage()
            // With a cached snapshot, localPackages is seeded from it before the scan, so readers
            // see the previous device state while the fresh scan runs; applyScannedPackages later
            // clears and replaces it.
            if (cachedGameApps.datas.isNotEmpty()) {
                storeLocalAppPackages(cachedGameApps.datas)
                localPackages.addAll(cachedGameApps.datas)
                // The scan and any fallback run in a BackgroundTask off the caller's thread; the
                // trace started here is stopped in applyScannedPackages.
                object : BackgroundTask() {
                    override fun run() {
                        PerformanceTracer.startTrace("performance_scanning_app_bundle")
                        val packageManager = context.packageManager
                        scanInstalledAppList(packageManager, object : ScanInstallAppResult {
                            override fun onScanInstallAppResult(data: List<BeanAppPackageData>) {
                                AppLogger.log("扫描相关-->scanInstallApp(result1): $data")
                                // An empty scan result triggers the fallback that probes each name
                                // from the server list. Both routes end in applyScannedPackages,
                                // so scanLatch is released either way.
                                if (data.isEmpty()) {
                                    scanInstalledAppsWithoutPermission(object : ScanInstallAppResult {
                                        override fun onScanInstallAppResult(data: List<BeanAppPackageData>) {
                                            AppLogger.log("扫描相关-->noPermissionScanInstallApp(result1): $data")
                                            applyScannedPackages(data)
                                        }
                                    })
                                } else {
                                    applyScannedPackages(data)
                                }
                            }
                        })
                    }
                }.executeTask()
            } else {
                // Same scan as the branch above, taken when no cached snapshot exists, so
                // localPackages keeps its current contents until applyScannedPackages fills it.
                object : BackgroundTask() {
                    override fun run() {
                        PerformanceTracer.startTrace("performance_scanning_app_bundle")
                        val packageManager = context.packageManager
                        scanInstalledAppList(packageManager, object : ScanInstallAppResult {
                            override fun onScanInstallAppResult(data: List<BeanAppPackageData>) {
                                AppLogger.log("扫描相关-->scanInstallApp(result2): $data")
                                if (data.isEmpty()) {
                                    scanInstalledAppsWithoutPermission(object : ScanInstallAppResult {
                                        override fun onScanInstallAppResult(data: List<BeanAppPackageData>) {
                                            AppLogger.log("扫描相关-->noPermissionScanInstallApp(result2): $data")
                                            applyScannedPackages(data)
                                        }
                                    })
                                } else {
                                    applyScannedPackages(data)
                                }
                            }
                        })
                    }
                }.executeTask()
            }
        }
    }

    /**
     * Finds the ids of listed games that match one package name, for addInstalledGame. The cached
     * server list is walked entry by entry. An entry matches if its package_name does, or else if
     * any comma-separated name in its other names does. The callback fires once on the background
     * thread with ids such as "3,7", or with "" when the cache is empty, nothing matches or an
     * exception is thrown.
     */
    private fun collectGameIdsForPackage(packageName: String, gameListCallBack: GameListCallback) {
        object : BackgroundTask() {
            override fun run() {
                try {
                    // Reads the list cached by queryGamePackages or
                    // scanInstalledAppsWithoutPermission; nothing is fetched here.
                    val allAppGamePackage = MMKV.defaultMMKV().decodeString("allAppGamePackage", "")
                    if ((allAppGamePackage?.isNotEmpty() == true)) {
                        val value = StringBuilder()
                        val json =
                            Gson().fromJson(allAppGamePackage, GamePackAgeListBean::class.java)
                        json.game_package_list?.forEach { gp ->
                            if (matchPackageName(packageName, gp.package_name)) {
                                // An id is appended only when its decimal text is not already
                                // found anywhere in the builder, and each append adds a trailing
                                // comma.
                                if (value.indexOf(gp.game_id.toString()) < 0) {
                                    value.append(gp.game_id).append(",")
                                }
                            } else {
                                gp.other_package_name_list?.forEach { otherPackageName ->
                                    if (otherPackageName != null) {
                                        // One other-name element may itself hold several names
                                        // joined by commas, so it is split before matching.
                                        val split = otherPackageName.split(",")
                                        split.forEach { otherPack ->
                                            if (matchPackageName(
                                                    packageName,
                                                    otherPack
                                                )
                                            ) {
                                                if (value.indexOf(gp.game_id.toString()) < 0) {
                                                    value.append(gp.game_id).append(",")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Drops the final comma, so "3,7," becomes "3,7".
                        if (value.isNotEmpty()) {
                            gameListCallBack.onGameList(value.substring(0, value.length - 1))
                        } else {
                            gameListCallBack.onGameList("")
                        }
                    } else {
                        gameListCallBack.onGameList("")
                    }
                } catch (e: Exception) {
                    // Even on an exception the callback still fires with "", so the caller always
                    // hears back.
                    e.logException()
                    gameListCallBack.onGameList("")
                }
            }
        }.executeTask()
    }

    /**
     * Builds the comma-separated id list for a full load. It first blocks on scanLatch, so it must
     * run in a background task and proceeds only after applyScannedPackages has replaced
     * localPackages. Every cached entry is then checked against every local package, by
     * package_name or by any comma-separated other name, and the caller's gameIds are appended
     * without duplicates. Example: matches give "5" and "9", and gameIds is [9, 12], so the
     * callback gets "5,9,12".
     */
    private fun runCollectGameIds(gameIds: List<Int>?, gameListCallBack: GameListCallback) {
        object : BackgroundTask() {
            override fun run() {
                try {
                    // Waits with no timeout and returns only when applyScannedPackages counts this
                    // latch down, which happens after the scan that finishCallBack starts.
                    scanLatch.await()
                    PerformanceTracer.startTrace("performance_load_game_retrieveLocalApp_function")
                    // 读取缓存的游戏包列表
                    val allAppGamePackage = MMKV.defaultMMKV().decodeString("allAppGamePackage", "")
                    if ((allAppGamePackage?.isNotEmpty() == true)) {
                        val list = ArrayList<String>()
                        val json =
                            Gson().fromJson(allAppGamePackage, GamePackAgeListBean::class.java)
                        // The outer loop runs over list entries and the inner loop over local
                        // packages, so the cost grows with both sizes; an entry's id is added once
                        // even when several installed packages match it.
                        json.game_package_list?.forEach { gp ->
                            localPackages.forEach { localDataBean ->
                                if (matchPackageName(localDataBean.packageName, gp.package_name)) {
                                    if (!list.contains(gp.game_id.toString())) {
                                        list.add(gp.game_id.toString())
                                    }
                                } else {
                                    gp.other_package_name_list?.forEach { otherPackageName ->
                                        if (otherPackageName != null) {
                                            val split = otherPackageName.split(",")
                                            split.forEach { otherPack ->
                                                if (matchPackageName(
                                                        localDataBean.packageName,
                                                        otherPack
                                                    )
                                                ) {
                                                    if (!list.contains(gp.game_id.toString())) {
                                                        list.add(gp.game_id.toString())
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The caller's ids are merged only when the cached list is non-empty;
                        // without a cached list the callback gets "" and they are dropped.
                        gameIds?.forEach {
                            if (!list.contains(it.toString())) {
                                list.add(it.toString())
                            }
                        }

                        // 如果游戏ID列表不为空
                        if (list.size > 0) {
                            // 将游戏ID列表转换为字符串
                            val idsString = StringBuilder()
                            // Each id gets a trailing comma, which the substring below removes.
                            list.forEach { gameId ->
                                idsString.append(gameId).append(",")
                            }
                            PerformanceTracer.stopTrace("performance_load_game_retrieveLocalApp_function")
                            // 调用回调函数，返回游戏ID列表
                            gameListCallBack.onGameList(idsString.substring(0, idsString.length - 1))
                        } else {
                            PerformanceTracer.stopTrace("performance_load_game_retrieveLocalApp_function")
                            // 调用回调函数，返回空字符串
                            gameListCallBack.onGameList("")
                        }
                    } else {
                        PerformanceTracer.stopTrace("performance_load_game_retrieveLocalApp_function")
                        gameListCallBack.onGameList("")
                    }
                } catch (e: Exception) {
                    e.logException()
                    PerformanceTracer.stopTrace("performance_load_game_retrieveLocalApp_function")
                    gameListCallBack.onGameList("")
                }
            }
        }.executeTask()
    }

    /**
     * Records a game id in the persisted not-installed list, stored as JSON under
     * "KeyIsNotInstallGameList". The list is read fresh and scanned for the id, and it is written
     * back only when the id is new and non-null, so repeated calls leave a single entry.
     */
    private fun addNotInstalledGameId(game: GameListBean.Game) {
        val notInstalledGameIds = getNotInstalledGameIds()
        // 查询列表中是否已经存在这个id如果不存在则添加
        var isExist = false
        notInstalledGameIds.forEach { notIds ->
            if (notIds == game.game_id) {
                isExist = true
            }
        }
        if (!isExist) {
            game.game_id?.let { gameId ->
                notInstalledGameIds.add(gameId)
                MMKV.defaultMMKV()
                    .encode("KeyIsNotInstallGameList", JsonUtils.toJson(notInstalledGameIds))
            }
        }
    }

    /**
     * Wraps a mutable copy of the list in a new LocalAppPackage and stores it as JSON, replacing
     * the snapshot that readLocalAppPackage returns.
     */
    private fun storeLocalAppPackages(localPackages: List<BeanAppPackageData>) {
        val localAppPackage = LocalAppPackage()
        localAppPackage.datas = localPackages.toMutableList()

        MMKV.defaultMMKV().encode("localAppPackageNew", JsonUtils.toJson(localAppPackage))
    }

    /**
     * Lists installed packages through PackageManager and maps each one to a BeanAppPackageData,
     * skipping system apps and this app's own package. The callback runs once, synchronously on
     * the calling thread, even after an exception. In that case it gets whatever was collected
     * before the failure, possibly an empty list, and an empty list sends the caller to
     * scanInstalledAppsWithoutPermission.
     */
    private fun scanInstalledAppList(packageManager: PackageManager, callBack: ScanInstallAppResult) {
        val localPackages = ArrayList<BeanAppPackageData>()
        try {
            // 获取已安装的应用包列表
            val packageInfoList = packageManager.getInstalledPackages(0)
            AppLogger.log("GameManager-->scanInstallApp(packageInfoList): $packageInfoList")
            // 遍历应用包列表
            packageInfoList.forEach { packageInfo ->
                if (packageInfo != null) {
                    // Packages with a null name are kept, and their entry then has an empty
                    // packageName.
                    if (packageInfo.packageName == null || packageInfo.packageName != App.context.packageName) {
                        val applicationInfo = packageInfo.applicationInfo
                        // FLAG_SYSTEM is a bit mask, so the and with it is zero only for packages
                        // not marked as system apps; entries with no applicationInfo are skipped.
                        if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0)) {
                            // Starts from empty strings and 0, so fields stay non-null when a
                            // package reports no name or version.
                            val data = BeanAppPackageData("", "", "", 0)
                            data.appName = applicationInfo.loadLabel(packageManager).toString()
                            if (packageInfo.packageName != null) {
                                data.packageName = packageInfo.packageName
                            }
                            if (packageInfo.versionName != null) {
                                data.version = packageInfo.versionName
                            }

                            // longVersionCode exists from API 28 on; older devices only expose the
                            // int versionCode, which is widened so both paths store a Long.
                            data.versionCode =
                                // 获取安卓版本如果大于等于9则获取更新版本号
                                if (Build.VERSION.SDK_INT >= 28) {
                                    packageInfo.longVersionCode
                                } else {
                                    packageInfo.versionCode.toLong()
                                }

                            localPackages.add(data)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.logException()
        }
        // Placed after the try, so the caller hears back whether or not the scan threw.
        callBack.onScanInstallAppResult(localPackages)
    }

    /**
     * Final step of every scan path. It persists the result, replaces localPackages, and only then
     * releases scanLatch, so the waiting runCollectGameIds sees the new contents when it wakes.
     */
    private fun applyScannedPackages(localPackages: List<BeanAppPackageData>) {
        storeLocalAppPackages(localPackages.toMutableList())
        this.localPackages.clear()
        this.localPackages.addAll(localPackages)
        scanLatch.countDown()
        PerformanceTracer.stopTrace("performance_scanning_app_bundle")
    }

    /**
     * Decides whether an installed package name (first argument) belongs to a listed name (second
     * argument). The order matters because only the first may carry extra text. Both names are
     * lowercased, and equal names match. Otherwise the first must contain the second and also
     * either end in a segment from channelSuffixes or equal one of the fixed prefix or suffix
     * forms built from the second. Null or empty input gives false.
     */
    private fun matchPackageName(localDataBean: String?, dataBean: String?): Boolean {
        try {
            // 将包名转换为小写，方便比较
            return if (!localDataBean.isNullOrEmpty() && !dataBean.isNullOrEmpty()) {
                val localDataBeanLow = localDataBean.lowercase(Locale.getDefault())
                val dataBeanLow = dataBean.lowercase(Locale.getDefault())

                // 如果包名完全相等，则返回true
                if (localDataBeanLow == dataBeanLow) {
                    true
                } else {
                    // 如果本地包名包含对方包名，则进行后续判断
                    if (localDataBeanLow.contains(dataBeanLow)) {
                        // 获取包名最后一个.号之后的字符串
                        val substring = localDataBeanLow.substring(localDataBeanLow.lastIndexOf("."))
                        // 判断是否在后缀列表中
                        if (channelSuffixes.contains(substring) || localDataBeanLow == "com.tencent.tmgp.$dataBeanLow" || localDataBeanLow == "$dataBeanLow.nearme.gamecenter") {
                            true
                        } else {
                            // Last accepted form: the listed name followed by ".all.pp".
                            localDataBeanLow == "$dataBeanLow.all.pp"
                        }
                    } else {
                        false
                    }
                }
            } else {
                false
            }
        } catch (e: Exception) {
            e.logException()
            // Reached, for instance, when the first name contains the second but has no dot, since
            // substring(-1) throws; the pair then counts as no match.
            return false
        }
    }

    /**
     * Compares two version names segment by segment after normalizeVersion. It returns 1 when the
     * first is newer and 0 when they are equal. It returns -1 when the first is older, and also
     * when either name is null or empty or a segment is not a number, in which case the exception
     * is logged. compareVersions relies on -1 and 0 both sending it on to the version codes.
     */
    private fun compareVersionNames(versionNew: String?, versionOld: String?): Int {
        try {
            if (versionNew != null && versionOld != null) {
                if (TextUtils.isEmpty(versionNew) || TextUtils.isEmpty(
                        versionOld
                    )
                ) return -1

                val v1 = normalizeVersion(versionNew)
                val v2 = normalizeVersion(versionOld)

                // Strings that are equal after normalizing, such as "V1.2" and "1.2", return 0
                // without parsing; so do two names that both normalize to "".
                if (v1 == v2) return 0

                val thisParts = v1.split(".")
                val thatParts = v2.split(".")
                // Only the shared leading segments are compared in the loop; any extra segments
                // are handled after it.
                val length = min(thisParts.size, thatParts.size)
                var diff: Long = 0
                var index = 0
                while (index < length) {
                    // Segments are parsed as Long, so "1.2.10" against "1.2.9" stops at the third
                    // segment with diff 1 and returns 1, where a text comparison would not. An
                    // empty segment, as from "1..2", makes toLong throw.
                    diff = thisParts[index].toLong() - thatParts[index].toLong()
                    if (diff != 0L) break
                    index++
                }
                if (diff != 0L) {
                    return if (diff > 0) 1 else -1
                }
                // When all shared segments are equal, the longer name is newer only if a remaining
                // segment is above zero: "1.2.1" against "1.2" returns 1, while "1.2.0" against
                // "1.2" falls through both loops and returns 0.
                for (i in index until thisParts.size) {
                    if (thisParts[i].toLong() > 0) return 1
                }
                for (i in index until thatParts.size) {
                    if (thatParts[i].toLong() > 0) return -1
                }
                return 0
            }
            // Reached when either argument is null.
            return -1
        } catch (e: Exception) {
            e.logException()
            return -1
        }
    }

    /**
     * Strips letters, then ASCII and full-width punctuation, spaces, tabs and line breaks, keeping
     * digits and ASCII dots, so "V1.2-beta" becomes "1.2". The result can still be empty or have
     * empty segments, and compareVersionNames copes with both.
     */
    private fun normalizeVersion(version: String): String {
        var cleanedVersion = version.replace("[a-zA-Z]".toRegex(), "")
        cleanedVersion = cleanedVersion.replace("[ _`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）\\-——+|{}【】‘；：”“’。，、？]|\n|\r|\t".toRegex(), "")
        return cleanedVersion
    }

    /**
     * 调用接口，把最新的游戏数据存到本地
     */
    private fun queryGamePackages(gameIds: List<Int>?, gamesCallBack: GamesCallback, finishCallBack: () -> Unit) {
        // Fetches the server's game-package list. On success with a non-empty list it caches the
        // JSON under "allAppGamePackage", resets scanLatch and queues runCollectGameIds, whose ids
        // drive a second request for game details. finishCallBack runs afterwards on both success
        // and failure, and it is what starts the scan that the collector waits for.
        PerformanceTracer.startTrace("performance_load_game_mobile_package_list")
        QyNetRequester.Companion.getInstance()
            .execNetApiRequest(ApiService::class.java, object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getAppGamePackage()
                }
            }, null, false, null, null, null, object : QyNetRequester.QyNetRequesterAllCallback<GamePackAgeListBean> {
                override fun onSuccess(data: GamePackAgeListBean?, reqFlagParam: Any?) {
                    PerformanceTracer.stopTrace("performance_load_game_mobile_package_list")
                    // Posted on every successful response, including null or empty bodies, before
                    // the body is examined.
                    EventBus.getDefault().post(DelayedTask(30))
                    // A null body reaches neither method of gamesCallBack; only finishCallBack
                    // runs.
                    data?.let {
                        if (!(it.game_package_list?.isNotEmpty() == true)) {
                            gamesCallBack.onGamesLoaded(null)
                        } else {
                            // runCollectGameIds and collectGameIdsForPackage read this cache
                            // later, so it is written before the collector is queued.
                            MMKV.defaultMMKV().encode("allAppGamePackage", Gson().toJson(data))
                            // The fresh latch must exist before finishCallBack starts the scan, so
                            // that applyScannedPackages counts down this latch and not one that an
                            // earlier load already released.
                            scanLatch = CountDownLatch(1)
                            runCollectGameIds(gameIds, object : GameListCallback {
                                override fun onGameList(gameList: String) {
                                    AppLogger.log("GameManager-->onGameList $gameList")
                                    // The id string passes through
                                    // AppServiceManager.sortGameListIds; an empty result ends the
                                    // load with onGamesLoaded(null) and no detail request.
                                    val result = AppServiceManager.sortGameListIds(gameList)
                                    if (result.isNotEmpty()) {
                                        PerformanceTracer.startTrace("performance_load_game_mobile_game_list")
                                        QyNetRequester.Companion.getInstance().execNetApiRequest(ApiService::class.java, object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                                            override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                                                return retrofitService.getGameListByIds(result)
                                            }
                                        }, null, false, null, null, null, object : QyNetRequester.QyNetRequesterAllCallback<GameListBean> {
                                            override fun onSuccess(data: GameListBean?, reqFlagParam: Any?) {
                                                AppLogger.log("GameManager-->getGameDetail result =>$data")
                                                PerformanceTracer.stopTrace("performance_load_game_mobile_game_list")
                                                PerformanceTracer.startTrace(
                                                    "performance_load_game_retrieveLocalApp_onGameIdList_function"
                                                )
                                                // By now localPackages holds the scan result, since
                                                // the collector called back only after scanLatch was
                                                // released.
                                                data?.let {
                                                    it.games?.let { apiGames ->
                                                        val topGames = ArrayList<GameListBean.Game>()
                                                        // Only games whose game_status is 2 are kept; all
                                                        // other games in the response are dropped and never
                                                        // reach gameList.
                                                        apiGames.forEach { game ->
                                                            // 这里判断game的status是否为2
                                                            if (game.game_status == 2) {
                                                                topGames.add(game)
                                                            }
                                                        }

                                                        // An exact name match sets canStart first; the loop
                                                        // below can still set it through the looser
                                                        // matchPackageName or through another package name.
                                                        topGames.forEach { game ->
                                                            val localPackage = localPackages.firstOrNull {
                                                                it.packageName == game.app_name
                                                            }

                                                            game.canStart = localPackage != null

                                                            game.initSelectedZoneInfo()

                                                            // For each local package matching app_name, or any
                                                            // name in other_package_name_list, update is set
                                                            // when the server version is newer, and then the
                                                            // game's version fields and local_pkg_name are
                                                            // overwritten with the installed values. After this
                                                            // loop those fields describe the copy on the device.
                                                            localPackages.forEach { localBean ->
                                                                if (matchPackageName(localBean.packageName, game.app_name)) {
                                                                    // Example: server "2.1" with code 40 against
                                                                    // installed "2.0" with code 35 gives 1, so update is
                                                                    // true; server "2.0" code 35 against installed "2.0"
                                                                    // code 35 gives 0, so update is false. Null version
                                                                    // codes count as 0.
                                                                    game.update =
                                                                        compareVersions(
                                                                            game.game_version,
                                                                            localBean.version,
                                                                            game.game_version_code_int ?: 0L,
                                                                            localBean.versionCode ?: 0L
                                                                        ) == 1
                                                                    game.game_version = localBean.version
                                                                    game.game_version_code_int = localBean.versionCode
                                                                    game.local_pkg_name = localBean.packageName
                                                                    game.canStart = true
                                                                } else {
                                                                    // Checked only when the app_name test failed for
                                                                    // this local package.
                                                                    if (game.other_package_name_list?.isNotEmpty() == true) {
                                                                        game.other_package_name_list?.forEach { otherPackage ->
                                                                            if (matchPackageName(localBean.packageName, otherPackage)) {
                                                                                game.update =
                                                                                    compareVersions(
                                                                                        game.game_version,
                                                                                        localBean.version,
                                                                                        game.game_version_code_int ?: 0L,
                                                                                        localBean.versionCode ?: 0L
                                                                                    ) == 1
                                                                                game.game_version = localBean.version
                                                                                game.game_version_code_int = localBean.versionCode
                                                                                game.local_pkg_name = localBean.packageName
                                                                                game.canStart = true
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // gameList is cleared and refilled instead of
                                                        // reassigned, so references that callbacks kept from
                                                        // earlier deliveries see the new contents.
                                                        GameManager.gameList.clear()
                                                        GameManager.gameList.addAll(topGames)

                                                        // The callback gets the live gameList rather than a
                                                        // copy, so later changes by addGame,
                                                        // addInstalledGame and removeLocalPackage show up in
                                                        // the same object.
                                                        gamesCallBack.onGamesLoaded(GameManager.gameList)
                                                        PerformanceTracer.stopTrace(
                                                            "performance_load_game_retrieveLocalApp_onGameIdList_function"
                                                        )
                                                        // Leaves onSuccess, so the null delivery below runs
                                                        // only when data or games is null.
                                                        return
                                                    }
                                                }
                                                gamesCallBack.onGamesLoaded(null)
                                                PerformanceTracer.stopTrace(
                                                    "performance_load_game_retrieveLocalApp_onGameIdList_function"
                                                )
                                            }

                                            // A detail failure sends onGamesLoaded(null) and then
                                            // onGamesFailed.
                                            override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                                                gamesCallBack.onGamesLoaded(null)
                                                gamesCallBack.onGamesFailed(errCode, errMsg, httpCode)
                                                PerformanceTracer.stopTrace("performance_load_game_mobile_game_list")
                                                return false
                                            }
                                        })
                                    } else {
                                        gamesCallBack.onGamesLoaded(null)
                                    }
                                }
                            })
                        }
                    }
                    // Runs on every success, including null or empty bodies, so the scan always
                    // starts.
                    finishCallBack()
                }

                // On failure no id collection is queued, but finishCallBack still starts the scan,
                // so localPackages and the cached snapshot are refreshed.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    gamesCallBack.onGamesFailed(errCode, errMsg, httpCode)
                    finishCallBack()
                    PerformanceTracer.stopTrace("performance_load_game_mobile_package_list")
                    return false
                }
            })
    }

    /**
     * Entry point for a full load. It stores both callbacks for later events and requests
     * "com.android.permission.GET_INSTALLED_APPS" from the top activity. loadGamesFromPackages is
     * started from both the denial interceptor and the grant result, so the list loads whether or
     * not the permission is granted.
     */
    fun requestInstalledAppsPermission(
        context: Context,
        gameIds: List<Int>?,
        gamesCallBack: GamesCallback,
        installCallBack: InstallCallback,
        queryPackagesPermission: (Boolean) -> Unit
    ) {
        gamesCallback = gamesCallBack
        installCallback = installCallBack

        PerformanceTracer.startTrace("performance_load_game_package_permissions")
        XXPermissions.with(ActivityUtils.getTopActivity()).permission("com.android.permission.GET_INSTALLED_APPS").unchecked()
            .interceptor(object : IPermissionInterceptor {
                // On denial the trace is stopped and the load still starts; the scan or its
                // fallback then decides what is found.
                override fun deniedPermissionRequest(
                    activity: Activity, allPermissions: List<String>, deniedPermissions: List<String>, doNotAskAgain: Boolean, callback: OnPermissionCallback?
                ) {
                    AppLogger.log("XXPermissions-->checkQueryAllPackages-->deniedPermissionRequest-->doNotAskAgain: $doNotAskAgain")
                    PerformanceTracer.stopTrace("performance_load_game_package_permissions")
                    AppLogger.log("XXPermissions-->checkQueryAllPackages-->doNotAskAgain refreshData")
                    loadGamesFromPackages(gameIds, gamesCallBack, context)
                }
            })
            .request { _, allGranted ->
                AppLogger.log("XXPermissions-->checkQueryAllPackages-->allGranted: $allGranted")
                PerformanceTracer.stopTrace("performance_load_game_package_permissions")
                loadGamesFromPackages(gameIds, gamesCallBack, context)
            }
    }

    // 检查应用程序是否已安装
    fun isPackageInstalled(pkgName: String?): Boolean {
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        val packageManager = Utils.getApp().packageManager

        // Only NameNotFoundException is turned into false; any other exception from
        // getApplicationInfo propagates to the caller.
        try {
            packageManager.getApplicationInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    /**
     * Builds the installed-package list without a full scan. It fetches the server's game-package
     * list, caches it under "allAppGamePackage", and on a new thread asks about each listed name.
     * For each entry the main package_name is tried first. Only when that name is absent or is the
     * fixed excluded name are the comma-separated other names tried, so one entry can yield
     * several packages.
     */
    @SuppressLint("CheckResult")
    fun scanInstalledAppsWithoutPermission(callBack: ScanInstallAppResult) {
        AppLogger.log("扫描相关 noPermissionScanInstallApp start")
        PerformanceTracer.startTrace("performance_load_game_no_scan_permission_mobile_package_list")
        QyNetRequester.Companion.getInstance()
            .execNetApiRequest(ApiService::class.java, object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                    return retrofitService.getAppGamePackage()
                }
            }, null, false, null, null, null, object : QyNetRequester.QyNetRequesterAllCallback<GamePackAgeListBean> {
                override fun onSuccess(data: GamePackAgeListBean?, reqFlagParam: Any?) {
                    PerformanceTracer.stopTrace("performance_load_game_no_scan_permission_mobile_package_list")
                    // A plain thread, not a BackgroundTask, does the lookups, and the callback,
                    // and so applyScannedPackages, runs on that thread.
                    thread {
                        AppLogger.log("扫描相关 noPermissionScanInstallApp $data")
                        val list = ArrayList<BeanAppPackageData>()
                        // The body is cached before it is checked for null.
                        MMKV.defaultMMKV().encode("allAppGamePackage", Gson().toJson(data))
                        data?.let {
                            it.game_package_list?.forEach { gp ->
                                // 添加到包列表中
                                if (gp.package_name != "com.melbezo.mobile.acclerater" && isPackageInstalled(gp.package_name)) {
                                    // Version data comes from AppUtils lookups by name, after
                                    // isPackageInstalled has confirmed the package exists.
                                    val packageInfo = BeanAppPackageData(
                                        appName = "", packageName = "", version = "", versionCode = 0
                                    )
                                    packageInfo.run {
                                        appName = AppUtils.getAppName(gp.package_name)
                                        packageName = gp.package_name
                                        version = AppUtils.getAppVersionName(gp.package_name)
                                        versionCode = AppUtils.getAppVersionCode(gp.package_name).toLong()
                                    }
                                    list.add(packageInfo)
                                } else {
                                    gp.other_package_name_list?.forEach { otherPackageNames ->
                                        otherPackageNames?.split(",")?.forEach { otherPackageName ->
                                        if (otherPackageName != "com.melbezo.mobile.acclerater" && isPackageInstalled(otherPackageName)) {
                                            val packageInfo = BeanAppPackageData(
                                                appName = "", packageName = "", version = "", versionCode = 0
                                            )
                                            packageInfo.run {
                                                appName = AppUtils.getAppName(otherPackageName)
                                                packageName = otherPackageName
                                                version = AppUtils.getAppVersionName(otherPackageName)
                                                versionCode = AppUtils.getAppVersionCode(otherPackageName).toLong()
                                            }
                                            list.add(packageInfo)
                                        }
                                        }
                                    }
                                }
                            }
                        }
                        AppLogger.log("扫描相关 noPermissionScanInstallApp $list")
                        // Called once on the worker thread, after every entry has been checked.
                        callBack.onScanInstallAppResult(list)
                    }
                }

                // Failure reports an empty list, which the loaders still pass to
                // applyScannedPackages, clearing localPackages and releasing scanLatch.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    AppLogger.log("扫描相关 noPermissionScanInstallApp error $errCode $errMsg")
                    callBack.onScanInstallAppResult(ArrayList())
                    return false
                }
            })
    }


    /**
     * Registers one PackageChangeReceiver for add, replace, remove and full-remove broadcasts. The
     * "package" data scheme is needed because these broadcasts carry a package: URI, and a filter
     * with the actions but no matching scheme does not receive them. The receiver instance is
     * created once and then reused.
     */
    fun registerPackageReceiver(context: Context) {
        val filter = IntentFilter()
        if (packageReceiver == null) {
            packageReceiver = PackageChangeReceiver()
        }
        filter.addDataScheme("package")
        filter.addAction("android.intent.action.PACKAGE_ADDED")
        filter.addAction("android.intent.action.PACKAGE_REPLACED")
        filter.addAction("android.intent.action.PACKAGE_REMOVED")
        filter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED")
        context.registerReceiver(packageReceiver, filter)
    }

    /**
     * Handles a newly installed package. It adds the package to localPackages if absent and
     * readable, then looks up matching game ids in the cached server list and fetches their
     * details. Each returned game either refreshes a matching entry already in gameList or is
     * appended to gameList and gameMap. Either way installCallback hears about it and
     * gamesCallback gets gameList afterwards. Nothing is sent when no ids match or the request
     * fails.
     */
    fun addInstalledGame(packageName: String) {
        // localpackages 添加
        if (!localPackages.any { it.packageName == packageName }) {
            // 获取包信息
            val packageInfo = getPackageInfoOrNull(packageName, App.context)

            // A package without versionName is not added to localPackages, but the id lookup below
            // still runs for it.
            if (packageInfo != null && packageInfo.versionName != null) {
                val applicationInfo = packageInfo.applicationInfo
                if (applicationInfo != null) {
                    val appName = applicationInfo.loadLabel(App.context.packageManager).toString() // 获取应用程序的名称
                    val version = packageInfo.versionName // 获取应用程序的版本号
                    val versionCode = if (Build.VERSION.SDK_INT >= 28) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    } // 获取应用程序的版本号

                    val packageInfo = BeanAppPackageData(
                        appName = appName, packageName = packageName, version = version, versionCode = versionCode
                    )

                    // 添加packageinfo
                    localPackages.add(packageInfo)
                }
            }
        }

        // collectGameIdsForPackage calls back from its BackgroundTask, and the detail request is
        // issued from there.
        collectGameIdsForPackage(packageName, object : GameListCallback {
            override fun onGameList(gameList: String) {
                AppLogger.log("GameManager-->onGameList $gameList")
                if (gameList.isNotEmpty()) {
                    // 查询新增的包
                    QyNetRequester.Companion.getInstance()
                        .execNetApiRequest(ApiService::class.java, object : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
                            override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
                                return retrofitService.getGameListByIds(gameList)
                            }
                        }, null, false, null, null, null, object : QyNetRequester.QyNetRequesterAllCallback<GameListBean> {
                            override fun onSuccess(data: GameListBean?, reqFlagParam: Any?) {
                                AppLogger.log("GameManager-->getGameDetail result =>$data")
                                // With a null body or games list the loop does nothing, and only
                                // the final onGamesLoaded below runs.
                                data?.games?.forEach { game ->
                                    game.local_pkg_name = packageName
                                    game.initSelectedZoneInfo()

                                    // 节点信息初始化

                                    var isFound = false // 新增标识位

                                    // A listed game counts as found when the package and game_id
                                    // both match. Found games get their version fields refreshed
                                    // and become startable. Games not found are appended, indexed
                                    // in gameMap and announced.
                                    GameManager.gameList.forEach { dbGame ->
                                        if (matchPackageName(dbGame.app_name, game.app_name) && game.game_id == dbGame.game_id) {
                                            // Version data is read from the package named by
                                            // dbGame.app_name. When that package is not installed,
                                            // as can happen with a match through another name,
                                            // getPackageInfoOrNull returns null and only canStart
                                            // and isFound change.
                                            val packageInfo = getPackageInfoOrNull(dbGame.app_name, App.context)

                                            packageInfo?.let {
                                                // Uses the same rule as the full load, comparing the
                                                // incoming server version with the installed one;
                                                // below API 28 versionCode is widened to Long.
                                                dbGame.update = compareVersions(
                                                    game.game_version,
                                                    it.versionName,
                                                    game.game_version_code_int ?: 0L,
                                                    if (Build.VERSION.SDK_INT >= 28) {
                                                        it.longVersionCode
                                                    } else {
                                                        it.versionCode.toLong()
                                                    }
                                                ) == 1

                                                dbGame.game_version_code_int = if (Build.VERSION.SDK_INT >= 28) {
                                                    it.longVersionCode
                                                } else {
                                                    it.versionCode.toLong()
                                                }

                                                dbGame.game_version = it.versionName
                                            }
                                            dbGame.canStart = true
                                            isFound = true
                                        } else {
                                            // Reached for each listed game where the package test
                                            // or the id test failed; a match through another name
                                            // still requires an equal game_id.
                                            if (game.other_package_name_list?.isNotEmpty() == true) {
                                                game.other_package_name_list?.forEach { otherPackageName ->
                                                    if (matchPackageName(dbGame.app_name, otherPackageName)) {
                                                        if (game.game_id == dbGame.game_id) {
                                                            val packageInfo = getPackageInfoOrNull(dbGame.app_name, App.context)

                                                            packageInfo?.let {
                                                                dbGame.update = compareVersions(
                                                                    game.game_version,
                                                                    it.versionName,
                                                                    game.game_version_code_int ?: 0L,
                                                                    if (Build.VERSION.SDK_INT >= 28) {
                                                                        it.longVersionCode
                                                                    } else {
                                                                        it.versionCode.toLong()
                                                                    }
                                                                ) == 1

                                                                dbGame.game_version_code_int = if (Build.VERSION.SDK_INT >= 28) {
                                                                    it.longVersionCode
                                                                } else {
                                                                    it.versionCode.toLong()
                                                                }

                                                                dbGame.game_version = it.versionName
                                                            }
                                                            dbGame.canStart = true
                                                            isFound = true
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // A new game uses its own app_name for the version lookup; if
                                    // that package is absent, the version fields stay as the
                                    // server sent them.
                                    if (!isFound) {
                                        val packageInfo = getPackageInfoOrNull(game.app_name, App.context)

                                        packageInfo?.let {
                                            game.update = compareVersions(
                                                game.game_version,
                                                it.versionName,
                                                game.game_version_code_int ?: 0L,
                                                if (Build.VERSION.SDK_INT >= 28) {
                                                    it.longVersionCode
                                                } else {
                                                    it.versionCode.toLong()
                                                }
                                            ) == 1

                                            game.game_version_code_int = if (Build.VERSION.SDK_INT >= 28) {
                                                it.longVersionCode
                                            } else {
                                                it.versionCode.toLong()
                                            }

                                            game.game_version = it.versionName
                                        }

                                        game.canStart = true

                                        // Appended at the end, whereas addGame inserts at the
                                        // front.
                                        GameManager.gameList.add(game)
                                        game.game_id?.let { gameId ->
                                            gameMap.put(gameId, game)
                                        }
                                        gamesCallback?.onGamesLoaded(GameManager.gameList)
                                    }
                                    // Set on every returned game, found or not, before
                                    // installCallback runs; for found games installCallback
                                    // receives this incoming object, not the gameList entry that
                                    // was refreshed.
                                    game.canStart = true
                                    AnalyticsTracker.reportClickEvent("game_install_done")
                                    installCallback?.onGameInstalled(game)
                                }

                                // gamesCallback can therefore get gameList once per appended game
                                // and once more here after the loop.
                                gamesCallback?.onGamesLoaded(GameManager.gameList)
                            }

                            // Failure is ignored: no callback fires and gameList is left
                            // unchanged.
                            override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                                return false
                            }
                        })
                }
            }
        })
    }


    /**
     * Adds a game to the front of gameList unless a game with a matching package and the same
     * game_id is already listed. A new game is also recorded through GameStore.updateTopRecord and
     * in the persisted not-installed id list, and then gamesCallback gets the list. A duplicate
     * changes nothing and sends no callback, though initSelectedZoneInfo has already run on it.
     */
    fun addGame(game: GameListBean.Game) {
        game.initSelectedZoneInfo()
        var isExist = false
        gameList.forEach { dbGame ->
            if (matchPackageName(dbGame.app_name, game.app_name)) {
                if (game.game_id == dbGame.game_id) {
                    isExist = true
                }
            }
        }
        if (!isExist) {
            gameList.add(0, game)
            // 记录置顶游戏信息
            GameStore.instance.updateTopRecord(game.game_id, false)

            // 添加未安装的id
            addNotInstalledGameId(game)
            gamesCallback?.onGamesLoaded(gameList)
        }
    }

    // 获取包信息
    fun getPackageInfoOrNull(pkgName: String?, context: Context? = ActivityUtils.getTopActivity()): PackageInfo? {
        // Returns null for an empty name, for a null context, or for a package that PackageManager
        // does not know.
        if (pkgName.isNullOrEmpty()) return null
        if (context == null) return null
        return try {
            context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun isPackageAvailable(packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        // Passes the application context explicitly, so the answer does not depend on which
        // activity is in front.
        val packageInfo: PackageInfo? = getPackageInfoOrNull(packageName, App.instance.applicationContext)
        return packageInfo != null
    }


    // 版本比较
    fun compareVersions(
        versionNew: String?, versionOld: String?, versionCodeNew: Long, versionCodeOld: Long
    ): Int {
        // Version names decide first; only when the name comparison gives 0 or -1 do the version
        // codes decide, through Long.compareTo. Example: names "1.0" and "1.0" with codes 12 and
        // 10 give 1; names "1.0" and "2.0" with codes 30 and 20 also give 1, because the codes
        // override the older-looking name.
        val nameResult = compareVersionNames(versionNew, versionOld)
        return if (nameResult <= 0) {
            versionCodeNew.compareTo(versionCodeOld)
        } else {
            nameResult
        }
    }

    /**
     * Handles a removed package. It drops the localPackages entry with exactly this name, then
     * marks every game whose local_pkg_name matches as not startable. Games that are not default
     * boost games leave gameList after installCallback.onGameRemoved. Default boost games stay
     * listed with canStart false. Each matching game triggers its own onGamesLoaded and loses its
     * gameMap entry.
     */
    fun removeLocalPackage(packageName: String) {
        // 删除包
        val data = localPackages.firstOrNull { it.packageName == packageName }
        data?.let {
            localPackages.remove(it)
        }
        // gameList is a CopyOnWriteArrayList, so forEach walks a snapshot and removing from the
        // list inside the loop does not disturb the iteration. The removed name goes first to
        // matchPackageName, and games with a null local_pkg_name never match.
        gameList.forEach { game ->
            if (matchPackageName(packageName, game.local_pkg_name)) {
                AppLogger.log("GameManager-->deleteGame $game")
                game.canStart = false
                if (!AppServiceManager.isDefaultBoostGame(game)) {
                    installCallback?.onGameRemoved(game)
                    gameList.remove(game)
                }
                gamesCallback?.onGamesLoaded(gameList)
                game.game_id?.let { gameMap.remove(it) }
            }
        }
    }


    /**
     * 获取未安装的游戏id列表
     */
    fun getNotInstalledGameIds(): ArrayList<Int> {
        // Reads the persisted ids fresh on each call and returns a new list, which is empty when
        // JsonUtils gives null; addNotInstalledGameId writes its changes back itself.
        return JsonUtils.fromJson(MMKV.defaultMMKV().decodeString("KeyIsNotInstallGameList"), object : TypeToken<ArrayList<Int>>() {})
            ?: ArrayList()
    }

    /**
     * onGamesLoaded gets null for an empty package list, for no ids, and for an empty or failed
     * detail response, and otherwise the live gameList; onGamesFailed passes on the error code,
     * message and HTTP status of a failed request.
     */
    interface GamesCallback {
        fun onGamesLoaded(localGames: List<GameListBean.Game>?)
        fun onGamesFailed(errCode: Int, errMsg: String?, httpCode: Int) // 失败回调
    }

    /**
     * onGameInstalled comes from addInstalledGame, and onGameRemoved comes from removeLocalPackage
     * for games that leave gameList.
     */
    interface InstallCallback {
        fun onGameInstalled(game: GameListBean.Game)
        fun onGameRemoved(game: GameListBean.Game)
    }

    /**
     * Receives the ids as one comma-separated string, or "" when there are none.
     */
    interface GameListCallback {
        fun onGameList(gameList: String)
    }
}
