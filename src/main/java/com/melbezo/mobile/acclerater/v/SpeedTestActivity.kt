/*
 * Runs a three-stage network probe for a selected game node and shows the latency results.
 * startTest clears old results, shows the loading state and launches a coroutine that pings the
 * gateway, then a host, then the node, waiting on a latch for each callback before moving on. Each
 * callback stores its result on the UI thread, and scheduleStatusUpdate then renders either the
 * failure state or the three result blocks. A connectivity subscription started in loadData stops
 * the probes and renders early when the network drops or changes type. The testing flag lets only
 * the first render after each start take effect.
 */
package com.melbezo.mobile.acclerater.v

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import base.BaseActivity
import logging.AppLogger
import app.speedtest.SpeedTestBean
import app.speedtest.SpeedTestUtils
import app.speedtest.SpeedTestUtils.SpeedTestData
import app.ui.binding.SpeedTestBinding
import app.ui.binding.StateEmptyBinding
import com.blankj.utilcode.util.NetworkUtils
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.gyf.immersionbar.ImmersionBar
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.ifElse
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.viewmodel.SpeedTestViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/*
测速结果停留界面，点击重测
*/
class SpeedTestActivity : BaseActivity<SpeedTestBinding, SpeedTestViewModel>() {
    /**
     * Results of the node, gateway and host probes; null means the probe has not reported since
     * the last startTest cleared them.
     */
    private var nodeIpData: SpeedTestData? = null
    private var gatewayData: SpeedTestData? = null
    private var googleData: SpeedTestData? = null

    // 1 = WiFi, 2 = 移动网络, 3 = 其他
    private var networkType = 1
    /**
     * Coroutine running the probe sequence, cancelled when a new test starts so its late callbacks
     * are ignored.
     */
    private var testJob: Job? = null

    /**
     * Set by startTest and cleared by the first updateResultViews, so a second render request from
     * the observer or the finished coroutine does nothing.
     */
    private var testing: Boolean = false

    /**
     * Connectivity subscription created in loadData and disposed in onDestroy.
     */
    private var subscription: Disposable? = null

    override val binding by lazy { SpeedTestBinding.inflate(layoutInflater) }
    override val viewModel: SpeedTestViewModel by lazy {
        ViewModelProvider(this)[SpeedTestViewModel::class.java]
    }

    override val multiStateView: MultiStateView
        get() = binding.multiStateView

    //根据当前的测速情况显示对应的信息给用户
    @SuppressLint("SetTextI18n")
    private fun scheduleStatusUpdate() {
        runOnUiThread { updateResultViews() }
    }

    /**
     * Renders the final state once per test: the EMPTY state with an error hint if no probe
     * succeeded, otherwise the three result blocks.
     */
    private fun updateResultViews() {
        AppLogger.log("SpeedTestActivityLog-->changeGameSpeedTestStatus-->testIng=$testing gatewaySpeedTestData=$gatewayData googleSpeedTestData=$googleData nodeIpSpeedTestData=$nodeIpData")

        if (!testing) {
            return
        }
        testing = false
        updateNetTypeLabel()
        //停止测试
        binding.speedTestLineViewTwo.stopLoading()

        // A null result counts as a failure here. For example, gateway null, host isSuccess false
        // and node null gives the failure branch, while any single success shows the results.
        if (gatewayData?.isSuccess != true && googleData?.isSuccess != true && nodeIpData?.isSuccess != true) {
            //测试失败
            binding.bottomBtnLy.visibility = View.VISIBLE
            multiStateView.setVisibleOrGone(true)
            viewModel.setViewState(MultiStateView.ViewState.EMPTY)

            binding.resInfoLy.visibility = View.GONE
            binding.errMsgHintT.visibility = View.VISIBLE
            binding.errMsgHintT.setText(R.string.text_check_speed_test_network_fail)

            // Both line views are reset so the next test starts its animation from the beginning.
            binding.speedTestLineViewOne.resetLoading()
            binding.speedTestLineViewTwo.resetLoading()
            return
        }
        //测试完成
        binding.resInfoLy.visibility = View.VISIBLE
        multiStateView.setVisibleOrGone(false)
        binding.errMsgHintT.visibility = View.GONE

        binding.bottomBtnLy.visibility = View.VISIBLE

        // A missing or empty value prints "--", so a null delay shows the label followed by "--ms"
        // and a delay of "35" shows the label followed by "35ms". The same pattern fills all
        // fifteen fields below.
        binding.textDelayOne.text = "${AppServiceManager.getStringRes(R.string.speed_test_data1)}${
            { gatewayData?.delay.isNullOrEmpty() }.ifElse(
                { "--" },
                { gatewayData?.delay })
        }ms"
        binding.textLostOne.text = "${AppServiceManager.getStringRes(R.string.speed_test_data2)}${
            { gatewayData?.lost.isNullOrEmpty() }.ifElse(
                { "--" },
                { gatewayData?.lost })
        }%"
        binding.textFluctuationOne.text = "${AppServiceManager.getStringRes(R.string.speed_test_data3)}${
            { gatewayData?.fluctuation.isNullOrEmpty() }.ifElse(
                { "--" },
                { gatewayData?.fluctuation })
        }ms"
        binding.textOneMaxDelay.text = "${AppServiceManager.getStringRes(R.string.speed_test_data4)}${
            { gatewayData?.maxDelay.isNullOrEmpty() }.ifElse(
                { "--" },
                { gatewayData?.maxDelay })
        }ms"
        binding.textOneMinDelay.text = "${AppServiceManager.getStringRes(R.string.speed_test_data5)}${
            { gatewayData?.minDelay.isNullOrEmpty() }.ifElse(
                { "--" },
                { gatewayData?.minDelay })
        }ms"

        // Second block shows the host probe from googleData with the same "--" fallback.
        binding.textDelayTwo.text = "${AppServiceManager.getStringRes(R.string.speed_test_data1)}${
            { googleData?.delay.isNullOrEmpty() }.ifElse(
                { "--" },
                { googleData?.delay })
        }ms"
        binding.textLostTwo.text = "${AppServiceManager.getStringRes(R.string.speed_test_data2)}${
            { googleData?.lost.isNullOrEmpty() }.ifElse(
                { "--" },
                { googleData?.lost })
        }%"
        binding.textFluctuationTwo.text = "${AppServiceManager.getStringRes(R.string.speed_test_data3)}${
            { googleData?.fluctuation.isNullOrEmpty() }.ifElse(
                { "--" },
                { googleData?.fluctuation })
        }ms"
        binding.textTwoMaxDelay.text = "${AppServiceManager.getStringRes(R.string.speed_test_data4)}${
            { googleData?.maxDelay.isNullOrEmpty() }.ifElse(
                { "--" },
                { googleData?.maxDelay })
        }ms"
        binding.textTwoMinDelay.text = "${AppServiceManager.getStringRes(R.string.speed_test_data5)}${
            { googleData?.minDelay.isNullOrEmpty() }.ifElse(
                { "--" },
                { googleData?.minDelay })
        }ms"

        // Third block shows the node probe from nodeIpData.
        binding.textDelayNode.text = "${AppServiceManager.getStringRes(R.string.speed_test_data1)}${
            { nodeIpData?.delay.isNullOrEmpty() }.ifElse(
                { "--" },
                { nodeIpData?.delay })
        }ms"
        binding.textLostNode.text = "${AppServiceManager.getStringRes(R.string.speed_test_data2)}${
            { nodeIpData?.lost.isNullOrEmpty() }.ifElse(
                { "--" },
                { nodeIpData?.lost })
        }%"
        binding.textFluctuationNode.text = "${AppServiceManager.getStringRes(R.string.speed_test_data3)}${
            { nodeIpData?.fluctuation.isNullOrEmpty() }.ifElse(
                { "--" },
                { nodeIpData?.fluctuation })
        }ms"
        binding.textDelayMaxDelay.text = "${AppServiceManager.getStringRes(R.string.speed_test_data4)}${
            { nodeIpData?.maxDelay.isNullOrEmpty() }.ifElse(
                { "--" },
                { nodeIpData?.maxDelay })
        }ms"
        binding.textDelayMinDelay.text = "${AppServiceManager.getStringRes(R.string.speed_test_data5)}${
            { nodeIpData?.minDelay.isNullOrEmpty() }.ifElse(
                { "--" },
                { nodeIpData?.minDelay })
        }ms"

        // Makes the gateway block's name and value views visible together once results exist.
        ViewStyleHelper.setVisibleViews(
            true,
            binding.textGatewayName, binding.textDelayOneLy,
            binding.textFluctuationOneLy,
            binding.textDelayOne, binding.textLostOne,
            binding.textFluctuationOne,
            binding.textOneMinDelay, binding.textOneMaxDelay
        )
    }

    /**
     * Watches connectivity for the life of the screen and can end a running test before its
     * coroutine finishes.
     */
    private fun observeNetworkChanges(context: Activity) {
        // Work is subscribed on the IO scheduler and observed on the main thread, so the lambda
        // can touch views directly.
        subscription = ReactiveNetwork.observeNetworkConnectivity(context)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { networkInfo ->
                if (networkInfo.state() == NetworkInfo.State.DISCONNECTED) {
                    // On disconnect, the probes are stopped and whatever results have arrived so
                    // far are rendered. The testing flag keeps the coroutine's later render from
                    // repeating it.
                    SpeedTestUtils.obtain().stop()
                    scheduleStatusUpdate()

                } else if (networkInfo.state() == NetworkInfo.State.CONNECTED) {
                    // Uses the same mapping as startTest: 1 WiFi, 2 mobile, 3 other.
                    val newNetType =
                        if (NetworkUtils.isWifiConnected()) 1
                        else if (NetworkUtils.isMobileData()) 2
                        else 3
                    // A switch, for example from WiFi (1) to mobile (2) in mid-test, ends the test
                    // because its readings would mix two networks.
                    if (networkType != newNetType) {
                        //net type changes
                        SpeedTestUtils.obtain().stop()
                        scheduleStatusUpdate()
                    }
                }
                // The label is refreshed on every connectivity event, not only on a type change.
                updateNetTypeLabel()
            }
    }

    private fun disposeSubscription() {
        // Guards against a null subscription and against disposing twice.
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
    }

    /**
     * activeNetworkInfo is null when no network is active, which isNetworkAvailable treats as
     * unavailable.
     */
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        val manager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo
    }

    /**
     * Shows a no-network toast instead of opening the external browser when offline.
     */
    private fun onDiscordClick(view: View) {
        if (!isNetworkAvailable(this)) {
            ToastHelper.showTextToast(
                AppServiceManager.getStringRes(R.string.no_net),
                iconResId = R.drawable.icon_toast_err
            )
            return
        }
        JumpTools.openExternalBrowser("https://community.example/invite")
    }

    private fun onRetryClick(view: View) {
        startTest()
    }

    /**
     * True only when an active network exists and reports itself available.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val networkInfo = getActiveNetworkInfo(context)
        return networkInfo != null && networkInfo.isAvailable
    }


    @SuppressLint("SetTextI18n")
    private fun updateNetTypeLabel() {
        if (NetworkUtils.isWifiConnected()) {
            binding.textStatus.text = "WiFi"
        } else if (NetworkUtils.isMobileData()) {
            // NETWORK_5G becomes "5G" by stripping the prefix. Any other mobile type, including
            // unknown ones, is shown as "4G".
            val netTyp = NetworkUtils.getNetworkType()
            binding.textStatus.text =
                if (netTyp == NetworkUtils.NetworkType.NETWORK_2G || netTyp == NetworkUtils.NetworkType.NETWORK_3G
                    || netTyp == NetworkUtils.NetworkType.NETWORK_4G || netTyp == NetworkUtils.NetworkType.NETWORK_5G
                ) netTyp.name.replace("NETWORK_", "")
                else "4G"
        } else {
            binding.textStatus.text = "-"
        }
        AppLogger.log("SpeedTestActivityLog-->showNetType: ${binding.textStatus.text}")
    }

    /**
     * Resets the screen and launches the sequential gateway, host and node probes. It is a no-op
     * with a toast when offline.
     */
    private fun startTest() {
        AppLogger.log("SpeedTestActivityLog-->startTest")
        //开始测速
        if (!isNetworkAvailable(this)) {
            ToastHelper.showTextToast(
                AppServiceManager.getStringRes(R.string.no_net),
                iconResId = R.drawable.icon_toast_err
            )
            return
        }
        // Cancelling the old job makes its isActive false, so callbacks still in flight from it
        // cannot overwrite the fields of this new run.
        if (testJob != null) {
            testJob?.cancel()
        }
        // Cleared before the new run so a probe that times out stays null and counts as failed.
        gatewayData = null
        googleData = null
        nodeIpData = null

        testing = true
        // The retry button is hidden while testing, which prevents overlapping runs from the UI.
        binding.bottomBtnLy.visibility = View.GONE
        multiStateView.setVisibleOrGone(true)
        viewModel.setViewState(MultiStateView.ViewState.LOADING)
        binding.resInfoLy.visibility = View.GONE
        binding.errMsgHintT.visibility = View.GONE

        // The first line view animates during the gateway and host stages, and the second takes
        // over for the node stage.
        binding.speedTestLineViewOne.startLoading(3000)
        binding.speedTestLineViewTwo.resetLoading()

        // Recorded so the network observer can detect a type change during this run.
        networkType =
            if (NetworkUtils.isWifiConnected()) 1
            else if (NetworkUtils.isMobileData()) 2
            else 3
        updateNetTypeLabel()

        // Runs on Dispatchers.IO because each latch.await blocks its thread while callbacks arrive
        // on the UI thread.
        testJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
            //net work health
            val gatewayLatch = CountDownLatch(1)
            SpeedTestUtils.obtain()
                .pingGateway(1_000, 7) { data ->
                    runOnUiThread {
                        AppLogger.log("SpeedTestActivityLog-->startTest-->gatewaySpeedTestData: $data")
                        // The field is written on the UI thread before countDown, so the value is
                        // in place once the coroutine resumes.
                        if (isActive) gatewayData = data
                        gatewayLatch.countDown()
                    }
                }
            // The timeout result is ignored. After 8 seconds without a callback the sequence moves
            // on with gatewayData still null, so three silent probes wait about 24 seconds in
            // total.
            gatewayLatch.await(8_000, TimeUnit.MILLISECONDS)
            // Stops a cancelled run before it starts the next probe.
            if (!isActive) return@launch

            val googleLatch = CountDownLatch(1)
            // The API host setting (ApiHostOverride) sends this probe to the host it names too.
            SpeedTestUtils.obtain().pingHost(
                Uri.parse(AppConfig.apiHostOverride).host ?: "www.google.com",
                1_000,
                7
            ) { data ->
                runOnUiThread {
                    AppLogger.log("SpeedTestActivityLog-->startTest-->googleSpeedTestData: $data")
                    if (isActive) googleData = data
                    googleLatch.countDown()
                }
            }
            googleLatch.await(8_000, TimeUnit.MILLISECONDS)
            if (!isActive) return@launch

            // Switches the progress animation from the first line view to the second before the
            // node probe.
            runOnUiThread {
                binding.speedTestLineViewOne.stopLoading()
                binding.speedTestLineViewTwo.startLoading(3000)
            }

            val nodeLatch = CountDownLatch(1)
            // A missing speed test bean falls back to an empty node address, so the node ping still
            // runs.
            SpeedTestUtils.obtain().pingNode(
                viewModel.getSpeedTestBean()?.accIp ?: "",
                1_000, 7
            ) { data ->
                runOnUiThread {
                    AppLogger.log("SpeedTestActivityLog-->startTest-->nodeIpSpeedTestData: $data")
                    if (isActive) nodeIpData = data
                    nodeLatch.countDown()
                }
            }
            // Same 8-second bound as the earlier stages. On timeout, nodeIpData stays null.
            nodeLatch.await(8_000, TimeUnit.MILLISECONDS)
            if (!isActive) return@launch

            //收集所有数据，用于页面填充
            scheduleStatusUpdate()

        }
    }

    /**
     * Applies immersive status bar styling with the title bar view and a fixed navigation bar
     * color.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this)
            .titleBar(getTitleBarView())
            .statusBarDarkFont(isStatusBarDarkFont())
            .navigationBarColor(R.color.colorFF17171B)
            .init()
    }

    @SuppressLint("SetTextI18n")
    override fun initTitleBar() {
        binding.titleBarV.apply {
            initBaseTitleBar(
                titleBarLayout,
                titleBackImage,
                true,
                titleText,
                AppServiceManager.getStringRes(R.string.speed_test_title),
                rightViews = arrayOf<View>(titleCustomerServiceImage)
            )
        }
        // Sets the content's bottom margin to the system bar bottom inset and consumes the insets,
        // so child views receive none.
        binding.content.apply {
            val insetsType = WindowInsetsCompat.Type.systemBars()
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val barInsets = insets.getInsets(insetsType)
                val leftInset = barInsets.left
                val bottomMargin = barInsets.bottom
                (v as RelativeLayout).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    this.bottomMargin = bottomMargin
                }
                return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
            }
        }
        // Hides the retry button in an existing ERROR view. If this chain yields null, for example
        // when no ERROR view is set, a no-network view with its retry button hidden is inflated
        // and installed for the ERROR state.
        multiStateView.getView(MultiStateView.ViewState.ERROR)
            ?.findViewById<View>(R.id.retryBtn)
            ?.setVisibleOrGone(false)
            ?: run {
                val emptyBinding = StateEmptyBinding.inflate(layoutInflater)
                emptyBinding.iconIv.setImageResource(R.drawable.icon_no_net)
                emptyBinding.msgTv.text = AppServiceManager.getStringRes(R.string.no_net)
                emptyBinding.retryBtn.setVisibleOrGone(false)
                multiStateView.setViewForState(emptyBinding.root, MultiStateView.ViewState.ERROR, false)
            }
    }

    /**
     * Fills the header from the view model's bean when present. It starts the connectivity
     * observer before the first test so a drop during that test is caught.
     */
    override fun loadData() {
        viewModel.getSpeedTestBean()?.also {
            binding.gameNameT.text = it.gameName
            binding.gameZoneT.text = it.zoneName
            binding.textNodeName.text = it.nodeName
            binding.logoImgV.loadImage(it.gameUrl, this, SpeedTestBean::class.java.name)
        }
        observeNetworkChanges(this)
        startTest()
    }

    /**
     * singleClick wraps both handlers so the customer service icon and the retest button respond
     * through it.
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        binding.titleBarV.titleCustomerServiceImage.singleClick { onDiscordClick(it) }
        binding.reTestBtn.singleClick { onRetryClick(it) }
    }

    /**
     * Probes are stopped and the subscription disposed before super.onDestroy, so no callback or
     * connectivity event reaches a destroyed screen through them.
     */
    override fun onDestroy() {
        SpeedTestUtils.obtain().stop()
        disposeSubscription()
        super.onDestroy()
    }
}
