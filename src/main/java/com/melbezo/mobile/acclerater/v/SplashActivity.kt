/*
 * Starts the app. It records first-launch and launch analytics, opens a performance trace and asks
 * the view model to prepare the splash. Once splashReady turns true, it routes to the start guide,
 * to login, or to the main screen. It then finishes itself unless keepAlive is set. The trace name
 * picked from the first-start flag in onInitialize must match the one stopped after routing.
 */
package com.melbezo.mobile.acclerater.v

import android.content.Intent
import android.os.Build
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AppStarTools
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.viewmodel.SplashViewModel
import com.tencent.mmkv.MMKV
import app.ui.binding.SplashBinding

/**
 * 启动页
 */
open class SplashActivity : BaseActivity<SplashBinding, SplashViewModel>() {
    /**
     * When true, the splash stays in the back stack after routing instead of finishing.
     */
    @JvmField
    var keepAlive = false

    private var firstStart = true

    override fun onInitialize() {
        super.onInitialize()
        // 仅在首次启动时打点
        firstStart = MMKV.defaultMMKV().decodeBool("splash_first_start", true)
        MMKV.defaultMMKV().encode("splash_first_start", false)
        if (firstStart) {
            AnalyticsTracker.trackEventOnce("app_start_first", doneUpload = null)
        }
        // This name must match the stopTrace call in observeViewModel, which picks it from the
        // same firstStart.
        PerformanceTracer
            .startTrace(if (firstStart) "performance_app_first_open" else "performance_app_open")

        AnalyticsTracker.trackAppsFlyerEvent("app_start")
        AppStarTools.incrementAppBootTimes()

        viewModel.startSplash()
    }

    override fun applyImmersiveBar() {
        // Only below API 35 is the immersion bar configured. On 35 and above this override sets
        // nothing.
        if (Build.VERSION.SDK_INT < 35) {
            ImmersionBar.with(this).statusBarDarkFont(statusBarDarkFont())
                .statusBarColor(statusBarColor()).navigationBarColor(navigationBarColor()).fitsSystemWindows(true).init()
        }
    }

    override val binding by lazy { SplashBinding.inflate(layoutInflater) }
    override val viewModel: SplashViewModel by lazy {
        ViewModelProvider(this).get(
            SplashViewModel::class.java
        )
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.splashReady.observe(this) { ready ->
            if (!ready) return@observe
            // The guide is skipped when its flag is set or on any device below API 29. For
            // example, an API 28 device with the flag still false goes straight to login or the
            // main screen.
            if (MMKV.defaultMMKV().decodeBool("KeyFirstViewGuideFlag", false) || (Build.VERSION.SDK_INT < 29)) {
                if (UserManager.isLoggedIn()) {
                    // MainActivity starts only inside this callback, while the finish() below runs
                    // at once and does not wait for it.
                    AppServiceManager.checkClient3DayPackages {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                } else UserManager.promptLogin(this)
                if (keepAlive.not()) finish()
            } else {
                startActivity(Intent(this, StartGuideActivity::class.java))
                if (keepAlive.not()) finish()
            }
            // Closes the trace opened in onInitialize. firstStart still holds the value read
            // there, so the names match.
            if (firstStart) {
                // performance_app_first_open
                PerformanceTracer.stopTrace("performance_app_first_open")
            } else {
                // performance_app_open
                PerformanceTracer.stopTrace("performance_app_open")
            }
        }
    }
}
