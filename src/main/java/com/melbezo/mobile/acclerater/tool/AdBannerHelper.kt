/*
 * Shows ad lists in an XBanner carousel, reports clicks per placement, fetches ads grouped by game
 * and ad type, and decides whether a given ad may be shown again. Show history is kept in default
 * MMKV under "KeyAccAdvertRecordNew" as a JSON map from game id to a list of JSON strings, each a
 * RecordAcctAdBean. recordAdShown writes that history and getAdvertToShow reads it, so an ad's
 * frequency rule only takes effect after a display has been recorded. The fetchAdvertData callback
 * receives a map of game id to ad type to ads, or null when the request or the grouping fails.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.ClientAdDataV3Bean
import com.melbezo.mobile.acclerater.model.RecordAcctAdBean
import com.qy.net.requester.QyNetRequester
import com.stx.xhb.androidx.XBanner
import com.tencent.mmkv.MMKV
import logging.AppLogger
import tj.ApiService

object AdBannerHelper {

    private var pendingRefresh = false

    /**
     * 绑定数据
     */
    fun bindBannerData(banner: XBanner, bannerAdDataList: List<ClientAdDataBean.Data.AdData>?, flagStr: String) {
        AppLogger.log("BannerToolsLog-->bindBannerData: ${bannerAdDataList?.size}")
        // Visibility follows whether there is at least one ad; with none, the method returns
        // before any banner setup.
        banner.setVisibleOrGone(!bannerAdDataList.isNullOrEmpty())
        if (bannerAdDataList.isNullOrEmpty()) return

        // View.post queues the setup to run later on the UI thread instead of configuring the
        // banner immediately.
        banner.post {
            setupBanner(banner, bannerAdDataList, flagStr)
        }
    }

    private fun setupBanner(
        banner: XBanner,
        dataList: List<ClientAdDataBean.Data.AdData>,
        flagStr: String
    ) {
        // With a single ad, both auto-play and swiping are off; for example, a size of 1 gives
        // false for both.
        banner.setAutoPlayAble(dataList.size > 1)
        banner.setAllowUserScrollable(dataList.size > 1)

        // The banner gets its own ArrayList copy rather than the caller's list.
        val modeList = ArrayList<ClientAdDataBean.Data.AdData>().apply { addAll(dataList) }
        banner.setBannerData(R.layout.layout_banner, modeList)

        banner.loadImage { v, m, view, position ->
            loadBannerImage(flagStr, v, m, view, position)
        }

        banner.setOnItemClickListener { v, m, view, position ->
            handleBannerClick(flagStr, v, m, view, position)
        }
    }

    private fun loadBannerImage(flagStr: String, v: XBanner?, m: Any?, view: View, position: Int) {
        // The cast is unchecked, so it expects the AdData models that setupBanner supplies; any
        // other model type throws.
        val mode = m as ClientAdDataBean.Data.AdData
        val imageView = view.findViewById<ImageView>(R.id.imageView)

        imageView.loadImage(mode.getXBannerUrl(), view.context, flagStr)
    }

    private fun handleBannerClick(flagStr: String, v: XBanner?, m: Any?, view: View, position: Int) {
        // Clicks on models that are not AdData are ignored.
        val mode = m as? ClientAdDataBean.Data.AdData ?: return

        // 处理跳转
        JumpTools.handleRedirect(mode.redirect_way, mode.redirect_content)

        // 上报事件
        val id = (mode.id ?: 0).toString()
        // flagStr selects the event name and parameters; a missing ad id is reported as "0", and
        // an unknown flag reports nothing.
        when (flagStr) {
            "bannerAcctList" -> {
                AnalyticsTracker.reportClickEvent("boost_page_slot_click", mapOf("ad_id" to id))
            }
            "bannerGameLib" -> {
                AnalyticsTracker.reportClickEvent("libraries_activivtiy_banner_click", mutableMapOf("bannerID" to id))
            }
            "bannerGameAccDetail" -> {
                AnalyticsTracker.reportClickEvent("boost_detail_banner_slot_click", mapOf("ad_id" to id))
            }
            "bannerSpaceAcctList" -> {
                AnalyticsTracker.reportClickEvent("space_banner_click", mutableMapOf("client_type" to "25", "bannerID" to id))
            }
        }
    }

    /**
     * 推荐广告
     */
    fun getAdvertToShow(activity: Activity?, gameId: Long?, advertObjList: List<ClientAdDataBean.Data.AdData>?, advType: AdvType): ClientAdDataBean.Data.AdData? {
        // A null game id or an empty list yields null.
        if (gameId == null || advertObjList.isNullOrEmpty()) return null

        // If the key is absent, the records stay null and the ad is treated as never shown.
        val adInsertCustomRecords = if (MMKV.defaultMMKV().contains("KeyAccAdvertRecordNew")) {
            JsonUtils.fromJson<MutableMap<Long, ArrayList<String>>>(
                MMKV.defaultMMKV().decodeString("KeyAccAdvertRecordNew"),
                AcctAdRecordTypeToken()
            )
        } else null

        // Only the first ad in the list is considered; its id is matched against the saved records
        // for this game.
        val advertObjBean = advertObjList[0]

        // 检查是否已有记录
        val savedItem = adInsertCustomRecords?.takeIf { it.isNotEmpty() }
            ?.get(gameId)
            ?.firstOrNull { JsonUtils.fromJson(it, RecordAcctAdBean::class.java)?.advId == advertObjBean?.id }

        // The matching string is parsed a second time into a bean; bean is null when there is no
        // saved record for this game and ad id.
        val bean = savedItem?.let { JsonUtils.fromJson(it, RecordAcctAdBean::class.java) }

        // 记录不存在时返回广告
        if (bean == null) {
            return prepareAdvert(activity, gameId, advertObjBean, advType)
        }

        if (bean.notShowAgain) return null

        // The frequency comes from the saved record, not from the current ad. ONCE_PER_DAY needs
        // more than 86,400,000 ms of server time since lastShowMill: shown at T, the ad is still
        // blocked at T+86,400,000 and allowed one ms later. ONLY_ONCE is allowed here because
        // recordAdShown sets notShowAgain for it. Any other value yields null.
        return when (bean.showFrequency) {
            "ONCE_PER_DAY" -> {
                if (AppServiceManager.serverTimestamp - bean.lastShowMill > 24 * 60 * 60 * 1000) {
                    prepareAdvert(activity, gameId, advertObjBean, advType)
                } else null
            }
            "EVERY_TIME" -> {
                prepareAdvert(activity, gameId, advertObjBean, advType)
            }
            "ONLY_ONCE" -> {
                prepareAdvert(activity, gameId, advertObjBean, advType)
            }
            else -> null
        }
    }

    /**
     * Stamps game_id on the ad object itself, which recordAdShown later requires. A non-zero
     * after_acct returns the ad to the caller. Otherwise the ad is shown at once through
     * AdNavigator and null is returned; a null ad also yields null.
     */
    private fun prepareAdvert(activity: Activity?, gameId: Long, advertObjBean: ClientAdDataBean.Data.AdData?, advType: AdvType): ClientAdDataBean.Data.AdData? {
        if (advertObjBean != null) {
            advertObjBean.game_id = gameId
            if (advertObjBean.after_acct != null && advertObjBean.after_acct != 0) {
                return advertObjBean
            }
            // after_acct 为空或 0 时直接展示广告，不再返回给调用方
            AdNavigator.showTablePlaqueAd(activity, advertObjBean, advType)
        }
        return null
    }

    /**
     * 获取广告数据
     */

    fun fetchAdvertData(
        callback: (HashMap<Long, MutableMap<String, MutableList<ClientAdDataBean.Data.AdData>>>?) -> Unit,
        gameIds: String?,
        vararg clientAdvertiseTypes: AdvType
    ) {
        // Ad types are sent as their enum names joined by commas, with no spaces.
        val advTypes = clientAdvertiseTypes.joinToString(",") { it.name }
        QyNetRequester.getInstance().execNetApiRequest(
            ApiService::class.java,
            AdDataRequestProvider(advTypes, gameIds),
            null,
            false,
            null,
            null,
            curNetRequesterResultCallback = AdDataCallback(callback)
        )
    }

    /**
     * Supplies the ApiService call that QyNetRequester executes, passing the comma-joined types
     * and the raw gameIds string.
     */
    private class AdDataRequestProvider(
        private val advTypes: String,
        private val gameIds: String?
    ) : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {

        override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
            return retrofitService.getClientAdvertisementsV3(
                clientAdvertiseTypes = advTypes,
                gameIds = gameIds
            )
        }
    }

    private class AdDataCallback(
        private val callback: (HashMap<Long, MutableMap<String, MutableList<ClientAdDataBean.Data.AdData>>>?) -> Unit
    ) : QyNetRequester.QyNetRequesterAllCallback<ClientAdDataV3Bean> {
        override fun onSuccess(
            data: ClientAdDataV3Bean?,
            reqFlagParam: Any?
        ) {
            try {
                // Groups ads as game id, then ad type, then ads. Null entries, entries without a
                // game_id, blank types and empty lists are skipped. Repeated game and type pairs
                // are appended: 2 ads plus 3 ads for the same pair give a list of 5.
                val lastAdData = HashMap<Long, MutableMap<String, MutableList<ClientAdDataBean.Data.AdData>>>()

                data?.data?.forEach { gameES ->
                    if (null == gameES) return@forEach
                    gameES.game_id?.let { gameID ->
                        val map = lastAdData[gameID] ?: mutableMapOf()

                        gameES.adv_data?.forEach { advES ->
                            advES?.adv_type?.takeIf { it.isNotBlank() }?.let { advType ->
                                if (advES.adv_list?.isNotEmpty() == true) {
                                    val advs = map[advES.adv_type] ?: mutableListOf()
                                    advs.addAll(advES.adv_list!!)
                                    map[advES.adv_type!!] = advs
                                    lastAdData[gameID] = map
                                }
                            }
                        }
                        // A game with no usable ads still gets an entry holding an empty map.
                        lastAdData[gameID] = map
                    }
                }
                callback.invoke(lastAdData)
            } catch (e: Exception) {
                e.printStackTrace()
                callback.invoke(null)
            }
        }

        override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
            // Every failure reaches the caller as null, the same result as a parsing error.
            callback.invoke(null)
            return false
        }
    }

    fun setPendingRefresh(refresh: Boolean) {
        pendingRefresh = refresh
    }

    // 记录广告展示
    fun recordAdShown(accAdvertisementBean: ClientAdDataBean.Data.AdData?, notShowAgain: Boolean) {
        // Ads that never went through prepareAdvert have no game_id, so nothing is recorded for
        // them.
        if (accAdvertisementBean == null || accAdvertisementBean.game_id == null) return
        val gameId = accAdvertisementBean.game_id!!
        var showAgain = notShowAgain

        var adInsertCustomRecords: MutableMap<Long, ArrayList<String>>? =
            if (MMKV.defaultMMKV().contains("KeyAccAdvertRecordNew")) {
                JsonUtils.fromJson<MutableMap<Long, ArrayList<String>>>(
                    MMKV.defaultMMKV().decodeString("KeyAccAdvertRecordNew"),
                    AcctAdRecordTypeTokenSecond()
                )
            } else null

        // Missing, unreadable or empty stored data starts a fresh map.
        if (adInsertCustomRecords.isNullOrEmpty()) adInsertCustomRecords = HashMap()
        val gameIdRecords = adInsertCustomRecords[gameId] ?: ArrayList()

        // ONLY_ONCE forces notShowAgain to true, so getAdvertToShow returns null for this ad from
        // then on.
        if ("ONLY_ONCE" == accAdvertisementBean.show_frequency) {
            showAgain = true
        }

        var existsAdRecord = false

        // The labeled run lets return@breaking stop forEachIndexed at the first match, so only
        // that record is updated. Strings that fail to parse as JSON are skipped.
        run breaking@{
            gameIdRecords.forEachIndexed { index, adItem ->
                JsonUtils.parseJsonObject(adItem)?.let { jsonObject ->
                    if (jsonObject.optInt("advId") == accAdvertisementBean.id) {
                        existsAdRecord = true
                        jsonObject.put("lastShowMill", AppServiceManager.serverTimestamp)
                        jsonObject.put("showFrequency", accAdvertisementBean.show_frequency)
                        jsonObject.put("notShowAgain", showAgain)
                        gameIdRecords[index] = jsonObject.toString()
                        return@breaking
                    }
                }
            }
        }

        // The id!! throws if a new ad has no id.
        if (!existsAdRecord) {  //记录不存在，重新存入
            val recordedAdvData = RecordAcctAdBean(
                accAdvertisementBean.id!!,
                accAdvertisementBean.show_frequency,
                AppServiceManager.serverTimestamp,
                showAgain
            )
            // If serialization returns null, nothing is added for this ad.
            JsonUtils.toJson(recordedAdvData)?.let {
                gameIdRecords.add(it)
            }
        }

        // The whole map is written back and replaces the stored value.
        adInsertCustomRecords[gameId] = gameIdRecords
        MMKV.defaultMMKV().encode("KeyAccAdvertRecordNew", JsonUtils.toJson(adInsertCustomRecords))
    }
    /**
     * Gson needs a TypeToken subclass to keep the generic map type at runtime; getAdvertToShow
     * reads with this one.
     */
    class AcctAdRecordTypeToken : TypeToken<MutableMap<Long, ArrayList<String>>>()
    /**
     * Declares the same type as AcctAdRecordTypeToken; recordAdShown reads with this one.
     */
    class AcctAdRecordTypeTokenSecond : TypeToken<MutableMap<Long, ArrayList<String>>>()
}
