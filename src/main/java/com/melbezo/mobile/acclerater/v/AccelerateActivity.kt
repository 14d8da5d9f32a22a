/*
 * Shows the acceleration detail screen for one game. Each LiveData value on
 * AccelerateDetailViewModel is observed and turned into view state: the game header, zone label,
 * button area, ping and packet-loss readouts, dual-channel country rows and ad slots. Clicks send
 * start, stop, speed-test, zone and launch actions to AccAccelerateManager, AdNavigator and the
 * view model. EventBus subscribers push zone changes, game refreshes, elapsed-time strings and
 * ping results back into views or view-model values. Status and ping values reach the screen only
 * while QyAccelerator reports success for the game on display, and the listener bound in
 * bindQyListener is unbound in onDestroy.
 */
package com.melbezo.mobile.acclerater.v

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdBannerHelper
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.viewmodel.AccelerateDetailViewModel
import com.renvatec.dravotia.QyAccelerator
import com.robinhood.ticker.TickerUtils
import com.tencent.mmkv.MMKV
import app.event.AccBootDialogShowEvent
import app.event.AccPingResultEvent
import app.event.MsgOperationEvent
import app.event.RefreshGameItemEvent
import app.event.SelectedGameZoneEvent
import app.selvanor.AccelerateAdditionalAdapter
import app.selvanor.GameToolsAdapter
import app.ui.binding.ActivityAccelerateBinding
import base.BaseActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Ties the inflated ActivityAccelerateBinding and AccelerateDetailViewModel together through
 * BaseActivity's type parameters.
 */
class AccelerateActivity : BaseActivity<ActivityAccelerateBinding, AccelerateDetailViewModel>() {
    /**
     * The NONE lazy mode skips synchronization, so the binding must first be read on the main
     * thread, as the lifecycle callbacks here do.
     */
    override val binding: ActivityAccelerateBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityAccelerateBinding.inflate(layoutInflater)
    }
    /**
     * ViewModelProvider(this) scopes the view model to this activity, so its LiveData and
     * countDownTimer outlive configuration changes.
     */
    override val viewModel: AccelerateDetailViewModel by lazy { ViewModelProvider(this)[AccelerateDetailViewModel::class.java] }
    /**
     * A single lazily created instance is used for both bind and unbind, so onDestroy removes
     * exactly the listener that was registered.
     */
    private val qyAccListener by lazy { QyAccListener(this) }
    /**
     * Replaced on every selectedGame emission and null before the first one; until then
     * additionalItems only toggles the list's visibility.
     */
    private var adapter: AccelerateAdditionalAdapter? = null
    override fun isAllowBackPress(): Boolean {
        return true
    }

    /**
     * The intent goes to the view model before the accelerator listener is registered.
     */
    override fun bindQyListener() {
        handleIntent()
        QyAccelerator.instance.bindQyAccRelatedListener(qyAccListener)
    }

    @SuppressLint("SetTextI18n")
    override fun observeData() {
        super.observeData()
        // Every emission rebuilds the header, the zone label, the additional-items adapter and the
        // download/boost buttons from scratch.
        viewModel.selectedGame.observe(this) {
            binding.gameName.text = it?.en_name ?: ""
            updateZoneText(it?.selectedZoneInfo)
            binding.gameLogoImgV.loadImage(it?.game_icon)
            // A null game builds the adapter with id -1.
            adapter = AccelerateAdditionalAdapter(it?.game_id ?: -1)
            binding.additionalListV.adapter = adapter
            // The guard allows item clicks only while QyAccelerator is not in the middle of
            // starting an acceleration.
            adapter?.setClickGuard(AccelerateAdditionalAdapter.ClickGuard { !QyAccelerator.instance.isCurAccStartIng() })
            updateGameButton(it)
        }

        // Zero or more is appended in full-width parentheses: 3 gives the boot label plus "（3）".
        // Any negative value shows the bare label.
        viewModel.countdownSeconds.observe(this) {
            binding.accBtnArea.startGameT.text =
                StringUtils.getString(R.string.text_boot_game) + (
                    if (it >= 0) {
                        "（$it）"
                    } else {
                        ""
                    }
                )
            if (it == 0) {
                // At zero the redirect waits one more second, so "（0）" stays visible briefly
                // before leaving the screen.
                DeviceUtils.delay(1000L) {
                    viewModel.redirectAfterAccelerate(this, false)
                }
            } else if (it < 0) {
                // Negative values are also the stop signal, used by the start-game click and by
                // isAccelerating turning false, to cancel and drop the timer.
                viewModel.countDownTimer?.cancel()
                viewModel.countDownTimer = null
            }
        }

        // Dual-channel mode swaps the important-info panel for the easy-lobby row and relabels the
        // main button.
        viewModel.dualChannelEnabled.observe(this) {
            binding.easyLobbyLy.setVisibleOrGone(it)
            binding.gameImportantInfoLy.setVisibleOrGone(!it)
            binding.accBtnArea.accNormalT.text = AppServiceManager.getStringRes(
                if (it)
                    R.string.acc_bottom_btn_change
                else
                    R.string.boost
            )
            if (it) {
                // The start-side country comes from the cached initial IP info. A blank name falls
                // back to country_code. Because optString returns "" for a missing key, a present
                // object with no code still shows "". Only a null object reaches the unknown text.
                val o = App.instance.globalModel.curInitIpInfoJsonObj
                binding.easyLobbyStartImgV.loadImage(
                    o?.optString("country_icon"),
                    placeHolderResId = R.drawable.icon_easy_lobby_default,
                    cornerRadius = 3.dpToPx()
                )
                binding.easyLobbyStartText.text = (if (o?.optString("country_name").isNullOrBlank()) o?.optString("country_code") else o?.optString("country_name"))
                    ?: AppServiceManager.getStringRes(R.string.hint_text_unknown)
            }
        }

        // Going true refreshes result views, re-checks success, shows the keep-alive hint and
        // resets the trace. Going false sets the countdown to -1, which cancels the timer through
        // the countdown observer.
        viewModel.isAccelerating.observe(this) {
            updateAccResult(it)
            if (it) {
                viewModel.checkAccelerateSuccess()
                AdNavigator.showKeepAliveHintDialog(this)
                AccAccelerateManager.getInstance().resetQyTrace()
            } else {
                viewModel.countdownSeconds.value = -1
            }
        }

        viewModel.additionalItems.observe(this) {
            // A null or empty list hides the list; setList still receives the value.
            binding.additionalListV.setVisibleOrGone((it?.size ?: 0) > 0)
            adapter?.setList(it)
        }

        viewModel.statusText.observe(this) {
            // Only applied when the accelerator's successful game id equals the selected game's
            // id, so another game's timer never shows here. A blank value displays "00:00:00".
            if (QyAccelerator.instance.isCurAccSuccess() && QyAccelerator.instance.getCurAccOkGameId() == viewModel.selectedGame.value?.game_id) {
                binding.accBtnArea.accFlagT.text = if (it.isNullOrBlank()) "00:00:00" else it
            }
        }

        viewModel.pingStats.observe(this) {
            // Ping results use the same game-id gate and also ignore null events.
            if (QyAccelerator.instance.isCurAccSuccess() && QyAccelerator.instance.getCurAccOkGameId() == viewModel.selectedGame.value?.game_id && it != null) {

                // isShow decides the result panel. The info panel's padding follows it: 12dp when
                // shown, 16dp when hidden, the same rule updateAccResult applies.
                binding.accResultLy.setVisibleOrGone(it.isShow)
                (if (binding.accResultLy.visibility == View.VISIBLE) {
                    12.dpToPx()
                } else {
                    16.dpToPx()
                }).apply { binding.gameImportantInfoLy.setPadding(this, this, this, this) }
                binding.pingResult.value.text = it.showDelayAvg
                binding.packetResult.value.text = it.showLostRate
            }
        }
        viewModel.adData.observe(this) {
            if (it != null) {
                // The ad map is keyed by the Long id the ads were fetched with (the real game id,
                // without the space offset); a missing game or missing entry shows nothing.
                val data = it[viewModel.selectedGame.value?.getRealGameId()?.toLong()]
                // Each key feeds one slot. A missing key passes null, which hides the tips, the
                // banner and the tools frame.
                if (data != null) {
                    showTips(data["mobile_game_acct_detail_notice"])
                    showBanner(data["mobile_game_detail_banner"])
                    showGameTools(data["mobile_game_tool_config"])
                }
            }
        }
    }

    /**
     * Three cases pick between the download buttons and the boost button. The virtual-game flag
     * selects which download button is used.
     */
    private fun updateGameButton(game: GameListBean.Game?) {
        // Entered when canStart is not true and isNotInstallGame is not true. A null game also
        // lands here: buttons stay unchanged, but the zone row is still dimmed and disabled.
        if (game?.canStart != true && game?.isNotInstallGame() != true) {
            if (game != null) {
                if (game.is_virtual_game) {
                    binding.spaceGameDownloadButton.visibility = View.VISIBLE
                    binding.spaceGameDownloadButton.bind(game, 3, null)
                } else {
                    binding.gameDownloadButton.visibility = View.VISIBLE
                    binding.gameDownloadButton.bindGame(game, 3, null)
                }
                binding.accBtnArea.frameLayout.visibility = View.GONE
                // The stored "continuousNotDownloadShowAcc" flag, or an importable virtual game
                // while DeviceUtils.isEnabled() holds, brings back the boost button. The zone row
                // stays disabled either way.
                if (MMKV.defaultMMKV().decodeBool("continuousNotDownloadShowAcc", false) || (AppServiceManager.isImportableVirtualGame(game) && DeviceUtils.isEnabled())) {
                    binding.gameDownloadButton.visibility = View.GONE
                    binding.spaceGameDownloadButton.visibility = View.GONE
                    binding.accBtnArea.frameLayout.visibility = View.VISIBLE
                }
            }
            binding.gameZoneLy.alpha = 0.5f
            binding.gameZoneLy.isEnabled = false
        } else if (game?.update == true && game.downloadStatus != 0 && game.downloadStatus != 1 && game.downloadStatus != 9) {
            if (game.is_virtual_game) {
                binding.spaceGameDownloadButton.visibility = View.VISIBLE
                binding.spaceGameDownloadButton.bind(game, 3, null)
            } else {
                binding.gameDownloadButton.visibility = View.VISIBLE
                binding.gameDownloadButton.bindGame(game, 3, null)
            }
            binding.accBtnArea.frameLayout.visibility = View.GONE
            // Only the stored flag is checked here, and unlike the first case it also re-enables
            // the zone row.
            if (MMKV.defaultMMKV().decodeBool("continuousNotDownloadShowAcc", false)) {
                binding.gameDownloadButton.visibility = View.GONE
                binding.spaceGameDownloadButton.visibility = View.GONE
                binding.accBtnArea.frameLayout.visibility = View.VISIBLE
                binding.gameZoneLy.alpha = 1.0f
                binding.gameZoneLy.isEnabled = true
            } else {
                binding.gameZoneLy.alpha = 0.5f
                binding.gameZoneLy.isEnabled = false
            }
        } else {
            // Default case: the boost button is shown and the zone row is enabled at full opacity.
            binding.gameDownloadButton.visibility = View.GONE
            binding.spaceGameDownloadButton.visibility = View.GONE
            binding.accBtnArea.frameLayout.visibility = View.VISIBLE
            binding.gameZoneLy.alpha = 1.0f
            binding.gameZoneLy.isEnabled = true
        }
    }

    /**
     * Caching the object in the global model lets later updateAccResult calls reuse it without
     * another fetch. The name and code fallback matches the start-side row.
     */
    private fun showCountryInfo(curAccIpInfoJsonObj: JSONObject?) {
        App.instance.globalModel.curAccIpInfoJsonObj = curAccIpInfoJsonObj
        binding.easyLobbyTargetImgV.loadImage(
            curAccIpInfoJsonObj?.optString("country_icon"),
            placeHolderResId = R.drawable.icon_easy_lobby_default,
            cornerRadius = 3.dpToPx()
        )
        binding.easyLobbyTargetText.text = (if (curAccIpInfoJsonObj?.optString("country_name").isNullOrBlank()) curAccIpInfoJsonObj?.optString("country_code") else curAccIpInfoJsonObj?.optString("country_name"))
            ?: AppServiceManager.getStringRes(R.string.hint_text_unknown)
    }

    /**
     * Without a zone name the row shows the selection prompt. Both selected flags are true only
     * when the text differs from that prompt.
     */
    private fun updateZoneText(showZoneInfo: GameListBean.Game.ZoneInfo?) {
        binding.gameZoneText.text = showZoneInfo?.en_name
            ?: AppServiceManager.getStringRes(R.string.select_server_for_title)
        binding.gameZoneText.isSelected =
            binding.gameZoneText.text != AppServiceManager.getStringRes(R.string.select_server_for_title)
        binding.gameZoneImg.isSelected =
            binding.gameZoneText.text != AppServiceManager.getStringRes(R.string.select_server_for_title)
    }

    /**
     * Every call resets both readouts to "--", so a fresh ping event is needed to show numbers
     * again. The result panel appears only on success outside AccAccelerateManager's
     * dualChannelMode.
     */
    private fun updateAccResult(isAccSuccess: Boolean) {
        binding.bgTop.isSelected = isAccSuccess
        binding.loadingView.setRotating(isAccSuccess, !isAccSuccess)
        binding.loadingView.isSelected = isAccSuccess
        binding.accResultLy.setVisibleOrGone(isAccSuccess && !AccAccelerateManager.getInstance().dualChannelMode)
        binding.pingResult.value.text = "--"
        binding.packetResult.value.text = "--"
        binding.accBtnArea.accSuccessLy.setVisibleOrGone(isAccSuccess)
        binding.accBtnArea.accNormalRy.setVisibleOrGone(!isAccSuccess)
        binding.routeValue.icon.isSelected = isAccSuccess
        binding.routeValue.value.isSelected = isAccSuccess
        binding.aiValue.icon.isSelected = isAccSuccess
        binding.aiValue.value.isSelected = isAccSuccess
        binding.packetValue.icon.isSelected = isAccSuccess
        binding.packetValue.value.isSelected = isAccSuccess
        // Padding and icon rotation follow the panel's final visibility, not isAccSuccess
        // directly.
        if (binding.accResultLy.visibility == View.VISIBLE) {
            12.dpToPx().apply { binding.gameImportantInfoLy.setPadding(this, this, this, this) }
            binding.pingResult.packetIcon.setRotating(true)
            binding.packetResult.packetIcon.setRotating(true)
        } else {
            16.dpToPx().apply { binding.gameImportantInfoLy.setPadding(this, this, this, this) }
            binding.pingResult.packetIcon.setRotating(false)
            binding.packetResult.packetIcon.setRotating(false)
        }
        // In dual-channel mode the target rows follow success. IP info is fetched only when
        // nothing is cached, and this also happens on a false call.
        if (viewModel.dualChannelEnabled.value == true) {
            binding.easyLobbyLineLy.setVisibleOrGone(isAccSuccess)
            binding.easyLobbyTargetLy.setVisibleOrGone(isAccSuccess)
            if (App.instance.globalModel.curAccIpInfoJsonObj == null) {
                AppServiceManager.fetchIpInfo(
                    AccAccelerateManager.getInstance().sourceFlag
                        .takeIf { !it.isNullOrBlank() }
                        ?: QyAccelerator.instance.getCurAccOkIpStr()) {
                    showCountryInfo(it)
                }
            } else {
                showCountryInfo(App.instance.globalModel.curAccIpInfoJsonObj)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.titleBar.container) { v, insets ->
            // 标题栏让出系统栏顶部高度
            v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, v.paddingRight, v.paddingBottom)
            // The insets are returned unconsumed, so they keep flowing to child views.
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            // 根布局让出系统栏底部高度
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        }
        // Closes with the pop animation pair instead of the default transition.
        binding.titleBar.backButton.singleClick {
            finish()
            overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit)
        }
        binding.titleBar.customerButton.singleClick {
            // With no usable network a toast is shown and the help page is not opened.
            if (!isNetworkAvailable(this)) {
                ToastHelper.showResToast(R.string.no_net, iconResId = R.drawable.icon_toast_err)
                return@singleClick
            }
            // The name and email are URI-encoded before formatting; the language code is inserted
            // as returned.
            val url = "https://help.example/contact?name=%s&email=%s&lang=%s".format(
                Uri.encode(UserManager.name), Uri.encode(UserManager.email), LanguageHelper.getLanguageCode()
            )
            JumpTools.openExternalBrowser(url)
        }
        binding.titleBar.speedTestButton.singleClick {
            // Only the first click in each case is reported, per trackEventOnce.
            viewModel.startSpeedTest()
            AnalyticsTracker.trackEventOnce("game_boost_test_click")
        }
        binding.additionalListV.layoutManager = LinearLayoutManager(this)
        binding.additionalListV.addItemDecoration(AdditionalItemDecoration())
        binding.pingResult.label.text = AppServiceManager.getStringRes(R.string.boost_ping_11700)
        // The digit character list lets the ticker animate numeric changes; "--" is the
        // placeholder until results arrive.
        binding.pingResult.value.setCharacterLists(TickerUtils.provideNumberList())
        binding.pingResult.value.text = "--"
        binding.pingResult.unit.text = "ms"
        // Both packet icons start flipped 180 degrees; updateAccResult turns their rotation
        // animation on or off.
        binding.pingResult.packetIcon.rotation = 180f
        binding.packetResult.label.text =
            AppServiceManager.getStringRes(R.string.boost_packet_loss_11700)
        binding.packetResult.value.setCharacterLists(TickerUtils.provideNumberList())
        binding.packetResult.value.text = "--"
        binding.packetResult.unit.text = "%"
        binding.packetResult.packetIcon.rotation = 180f

        binding.routeValue.icon.setImageResource(R.drawable.acc_ic_value_route)
        binding.routeValue.value.text =
            AppServiceManager.getStringRes(R.string.boost_exclusive_route_11700)
        binding.aiValue.icon.setImageResource(R.drawable.acc_ic_value_ai)
        binding.aiValue.value.text = AppServiceManager.getStringRes(R.string.boost_ai_latency_11700)
        binding.packetValue.icon.setImageResource(R.drawable.acc_ic_value_packet)
        binding.packetValue.value.text =
            AppServiceManager.getStringRes(R.string.boost_loss_compensation_11700)

        // 16dp matches the hidden result panel, the state the screen starts in.
        16.dpToPx().apply { binding.gameImportantInfoLy.setPadding(this, this, this, this) }

        binding.accBtnArea.accNormalRy.singleClick {
            // The current game, possibly null, goes to the manager. The success check then runs
            // right away.
            AccAccelerateManager.getInstance().tryStartAccDefault(viewModel.selectedGame.value, this)
            viewModel.checkAccelerateSuccess()
            val game = viewModel.selectedGame.value
            // Firebase and AppsFlyer boost events are sent only for non-virtual games; the
            // once-only event is sent for every click.
            if (game != null && !game.is_virtual_game) {
                AnalyticsTracker.trackFirebaseEvent("lagoM_boost_click")
                AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_click")
            }
            AnalyticsTracker.trackEventOnce("game_boost_click")
        }

        binding.accBtnArea.accFlagRy.singleClick {
            viewModel.showStopDialog()
            AnalyticsTracker.trackEventOnce("game_boost_stop_click")
        }
        // The zone row's clickable area grows by 8dp on each side of its bounds.
        binding.gameZoneLy.expendTouchArea(8.dpToPx())
        binding.gameZoneLy.singleClick {
            // A failed login check ends the click before the dialog opens.
            if (!UserManager.checkLogin(false, true)) {
                return@singleClick
            }
            AnalyticsTracker.trackEventOnce("game_game_server_click")
            // The dialog callback updates only the label; a SelectedGameZoneEvent reaches the same
            // label through onSelectedGameZoneEvent.
            AdNavigator.showSelectServerZoneDialog(viewModel.selectedGame.value, this) {
                updateZoneText(it)
            }
        }
        binding.easyLobbyLy.singleClick {
            // The lobby row reuses the zone row's handler, with the same login check and dialog.
            binding.gameZoneLy.callOnClick()
        }
        // Launching by hand redirects at once, then sets the countdown to -1 so the observer
        // cancels the running timer.
        binding.accBtnArea.startGameRy.singleClick {
            binding.accBtnArea.startGameT.text = StringUtils.getString(R.string.text_boot_game)
            viewModel.redirectAfterAccelerate(this, false)
            viewModel.countdownSeconds.value = -1
            AnalyticsTracker.trackEventOnce("game_start_game_click")
        }
    }

    /**
     * Returns false when the service or active network info is missing.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val manager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        return manager?.activeNetworkInfo?.isAvailable ?: false
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 12dp gives 33.0 + 0.5 = 33.5, truncated to 33.
     */
    private fun Int.dpToPx(): Int = (App.context.resources.displayMetrics.density * this + 0.5).toInt()

    private fun showBanner(adData: List<ClientAdDataBean.Data.AdData>?) {
        if (adData.isNullOrEmpty()) {
            binding.gameBannerCy.setVisibleOrGone(false)
        } else {
            binding.gameBannerCy.setVisibleOrGone(true)
            // The close button only hides the banner card; it reappears when adData emits again.
            binding.bannerClose.singleClick {
                binding.gameBannerCy.setVisibleOrGone(false)
            }
            // 取前10条广告
            val bannerList = adData.let {
                when {
                    // With 14 ads the first 10 are used. subList is a view over the incoming list,
                    // not a copy.
                    it.size > 10 -> it.subList(0, 10)
                    else -> it
                }
            }
            AdBannerHelper.bindBannerData(binding.gameBanner, bannerList, "bannerGameAccDetail")

            // 只有一条广告时直接上报展示事件
            if (isForeground() && bannerList.size == 1) {
                val firstBannerId = bannerList.getOrNull(0)?.id ?: 0
                val params = mapOf("ad_id" to firstBannerId.toString())
                AnalyticsTracker.trackEventOnce("boost_detail_banner_slot_show", params)
            }

            // 监听banner切换
            binding.gameBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // 滚动状态变化
                }

                override fun onPageSelected(position: Int) {
                    // 多条广告时在切换时上报展示事件
                    if (!isForeground() || bannerList.size <= 1) return
                    
                    // An index outside bannerList reports id 0.
                    val bannerId = bannerList.getOrNull(position)?.id ?: 0
                    val params = mapOf("ad_id" to bannerId.toString())
                    AnalyticsTracker.trackEventOnce("boost_detail_banner_slot_show", params)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // 页面滚动中
                }
            })

        }
    }

    /**
     * Only the first entry is used, for both the title and the redirect target.
     */
    private fun showTips(tipsData: List<ClientAdDataBean.Data.AdData>?) {
        if (tipsData.isNullOrEmpty()) {
            binding.gameTipsLy.setVisibleOrGone(false)
        } else {
            binding.gameTipsLy.setVisibleOrGone(true)
            binding.gameTipsMsg.text = tipsData[0]?.adv_title
            binding.gameTipsLy.singleClick {
                val data = tipsData[0]
                JumpTools.handleRedirect(data?.redirect_way, data?.redirect_content)
                // The click event logs the first entry's id, or 0 when it is null.
                val adId = tipsData.firstOrNull()?.id ?: 0
                val params = mapOf("ad_id" to adId.toString())
                AnalyticsTracker.trackEventOnce("boost_detail_text_slot_click", params)
            }
            // The show event is logged each time non-empty tips are bound.
            val adId = tipsData.firstOrNull()?.id ?: 0
            val params = mapOf("ad_id" to adId.toString())
            AnalyticsTracker.trackEventOnce("boost_detail_text_slot_show", params)
        }
    }

    private fun showGameTools(gameToolList: List<ClientAdDataBean.Data.AdData>?) {
        // Visible only for a non-empty list. An empty non-null list still builds an adapter behind
        // the hidden frame.
        binding.gameToolFy.setVisibleOrGone(!gameToolList.isNullOrEmpty())
        if (gameToolList != null) {
            binding.gameToolList.let {
                it.layoutManager = LinearLayoutManager(this@AccelerateActivity)
                it.addItemDecoration(ToolItemDecoration())
                it.itemAnimator?.let {
                    if (it is SimpleItemAnimator) {
                        it.supportsChangeAnimations = false  // 禁用更改动画
                    }
                }
                val adapter = GameToolsAdapter().apply {
                    // Items that are not AdData are ignored; AdData items redirect with their own
                    // way and content.
                    setOnItemClickListener { adapter, _, position ->
                        LogUtils.d("GameToolsAdapter item click position:$position")
                        val d = adapter.data[position]
                        if (d is ClientAdDataBean.Data.AdData){
                            JumpTools.handleRedirect(d.redirect_way, d.redirect_content)
                        }
                    }
                }
                it.adapter = adapter
                adapter.setList(gameToolList)
            }
        }
    }

    /**
     * Only the label is updated; the view model's selected game is not touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedGameZoneEvent(event: SelectedGameZoneEvent) {
        updateZoneText(event.selectZone)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedRefreshGameItemEvent(event: RefreshGameItemEvent) {
        // Refresh events for other games are ignored.
        if (event.game.game_id == viewModel.selectedGame.value?.game_id) {
            updateGameButton(event.game)
        }
    }

    /**
     * Being sticky, this receives the latest posted event upon registration, so the elapsed time
     * appears right away. Only AccDurationFormattedTiming is handled, and its string goes through
     * statusText so the game-id gate applies.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOpMsgEvent(msgEvent: MsgOperationEvent) {
        when (msgEvent.flag) {
            MsgOperationEvent.MsgOperationFlag.AccDurationFormattedTiming -> {
                // 更新加速时长
                viewModel.statusText.value = msgEvent.paramForString
            }

            else -> {}
        }
    }

    /**
     * A showing boot dialog resets the screen to the not-accelerated look; a hiding event changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccBootDialogShowEvent(event: AccBootDialogShowEvent) {
        if (event.isShowing) {
            updateAccResult(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccPingResultEvent(event: AccPingResultEvent) {
        // Routing through pingStats makes ping results pass the same game-id gate as the status
        // text.
        viewModel.pingStats.value = event
    }

    /**
     * Returning to the screen never fires a page change, so a single banner reports its show
     * again. The lookup uses the same real-game-id key as the adData observer.
     */
    override fun onResume() {
        super.onResume()
        
        // 返回当前页面时判断有广告且只有一个才回传事件
        val adDataMap = viewModel.adData.value
        val gameId = viewModel.selectedGame.value?.getRealGameId()?.toLong()
        val gameAdData = adDataMap?.get(gameId)
        val bannerAds = gameAdData?.get("mobile_game_detail_banner")
        
        if (bannerAds?.size == 1) {
            val bannerId = bannerAds.getOrNull(0)?.id ?: 0
            val params = mapOf("ad_id" to bannerId.toString())
            AnalyticsTracker.trackEventOnce("boost_detail_banner_slot_show", params)
        }
    }

    /**
     * getIntent() still returns the original intent, so the new one is passed explicitly.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * 处理跳转携带的参数
     */
    private fun handleIntent(intent: Intent? = null) {
        // A null argument falls back to the activity's current intent.
        viewModel.handleJumpIntent(this, intent ?: getIntent())
    }

    override fun onDestroy() {
        // The timer is cancelled and cleared so it cannot tick into a destroyed activity. The
        // listener is unbound before super.onDestroy runs.
        viewModel.countDownTimer?.cancel()
        viewModel.countDownTimer = null
        QyAccelerator.instance.unbindQyAccRelatedListener(qyAccListener)
        super.onDestroy()
    }
}
