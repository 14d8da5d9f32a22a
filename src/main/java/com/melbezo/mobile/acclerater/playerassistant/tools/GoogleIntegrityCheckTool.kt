/*
 * Decides whether a game may start by checking the account setup inside the virtual space, and
 * calls next only when the checks pass. checkAndNext lets everything through when the virtual
 * space is disabled. Otherwise it applies the verify rule, then the login rule. Each rule needs
 * the suite installed and an account present, and a missing piece ends in a toast or one of two
 * blocking dialogs instead of next. The deploy dialog's button starts startDeploy, which shows a
 * progress dialog and runs DeployTask on an IO thread before finishing the bar and opening the
 * account login. Both progress animations share the single animator field.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import android.accounts.IAccountManagerResponse
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import app.ui.binding.IntegrityProgressBinding
import com.zygote.raybox.utils.RxApi
import java.io.File
import java.util.concurrent.CountDownLatch
import com.blankj.utilcode.util.ThreadUtils

object GoogleIntegrityCheckTool {

    /**
     * The progress animation currently running, kept so the next animateProgress call can cancel
     * it. It is cleared once an animation reaches its end value.
     */
    private var animator: ValueAnimator? = null

    /**
     * 检查当前游戏是否需要进行 Google 完整性校验（如登录、部署等），
     * 根据配置弹出相应交互，完成后再执行 next 回调。
     * */
    fun checkAndNext(game: GameListBean.Game, next: () -> Unit) {
        AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->checkAndNext")

        // 检测虚拟空间
        val isEnable = VirtualSpaceTool.getInstance().isVirtualSpaceDisabled()
        // A true result means the game runs outside the virtual space, so neither rule applies.
        if (isEnable) {
            AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->checkAndNext-->not use virtual space")
            next()
            return
        }
        AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->isNeedVerifyGoogle: ${game.virtual_space_game_info?.isNeedVerifyGoogle()}")

        // 1. 完整性校验
        if (game.virtual_space_game_info?.isNeedVerifyGoogle() == 1) {
            val isInstalled = AccelStateRegistry.instance.isInstalledGoogleSuite()
            if (!isInstalled) {
                // 未安装 → 提示
                ToastHelper.showTextToast(
                    AppServiceManager.getStringRes(R.string.space_enabler_not_installed_tips_11100)
                )
                // next is not called, so the caller's action does not run until the user tries
                // again.
                return
            }
            val existsGoogleAccount = VirtualSpaceTool.getInstance().hasGoogleAccounts()
            AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->isNeedVerifyGoogle-->existsGoogleAccount:$existsGoogleAccount")

            if (existsGoogleAccount) {
                // Passing means this shared preferences file exists in the virtual data directory.
                // With an account but no file, the user is offered a deploy instead.
                val existsFile = File(
                    "${
                        App.getInstance().filesDir.parentFile.absolutePath
                    }/virtual/data/user/0/com.google.android.gsf/shared_prefs/CheckinService.xml"
                )
                if (existsFile.exists()) {
                    next()
                } else {
                    AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->isNeedVerifyGoogle-->google integrity check not pass")

                    // 显示部署提示弹窗
                    // 发送事件埋点
                    AnalyticsTracker.trackFirebaseEvent(
                        eventName = "space_gp_deploy_popup_show",
                        paramMap = mapOf(
                            "client_type" to "25"
                        )
                    )

                    // next is not handed to this dialog, so neither of its buttons runs the
                    // caller's action.
                    CommonDialog.show(
                        CommonDialog(
                            content = SpannableString(AppServiceManager.getStringRes(R.string.space_deploy_note_11100)),
                            title = AppServiceManager.getStringRes(R.string.space_dedicated_deploy_11100),
                            rightText = AppServiceManager.getStringRes(R.string.space_deploy_11100),
                            showClose = true,
                            onRightClick = ::onDeployClick,
                            bgColor = Color.parseColor("#FF272B37")
                        ),
                        dismissOnBackPressed = false,
                        dismissOnTouchOutside = false
                    )
                }
            } else {
                // With no account at all, the user is sent to log in rather than to deploy.
                showLoginDialog()
            }
            return
        }

        AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->isNeedLoginGoogle: ${game.virtual_space_game_info?.isNeedLoginGoogle()}")
        // 2. 登录检查
        if (game.virtual_space_game_info?.isNeedLoginGoogle() == 1) {
            val isInstalled = AccelStateRegistry.instance.isInstalledGoogleSuite()
            if (!isInstalled) {
                // 未安装 → 提示
                ToastHelper.showTextToast(
                    AppServiceManager.getStringRes(R.string.space_enabler_not_installed_tips_11100)
                )
                return
            }
            val existsGoogleAccount = VirtualSpaceTool.getInstance().hasGoogleAccounts()
            AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->isNeedLoginGoogle-->existsGoogleAccount:$existsGoogleAccount")
            if (existsGoogleAccount) {
                next()
            } else {
                showLoginDialog()
            }
            return
        }

        AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->checkAndNext-->next")
        // Reached when neither flag equals 1.
        next()
    }


    /**
     * 显示登录提示弹窗，提醒用户前往虚拟空间内登录 Google 账号。
     * */
    private fun showLoginDialog() {
        // 发送事件埋点
        AnalyticsTracker.trackFirebaseEvent(
            eventName = "space_gp_login_popup_show",
            paramMap = mapOf(
                "client_type" to "25"
            )
        )

        // The confirm button opens the login screen. next is not carried over, so the action must
        // be started again after signing in.
        CommonDialog.show(
            CommonDialog(
                content = SpannableString(AppServiceManager.getStringRes(R.string.space_login_required_11100)),
                title = AppServiceManager.getStringRes(R.string.space_login_google_11100),
                rightText = AppServiceManager.getStringRes(R.string.space_login_11100),
                showClose = true,
                onRightClick = {
                    // 发送事件埋点
                    AnalyticsTracker.trackFirebaseEvent(
                        eventName = "space_gp_login_popup_confirm",
                        paramMap = mapOf(
                            "client_type" to "25"
                        )
                    )
                    AccelStateRegistry.instance.openGoogleAccountLogin()
                },
                bgColor = Color.parseColor("#FF272B37")
            ),
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false
        )
    }

    /**
     * 处理部署按钮点击事件。
     * 通过 `startDeploy()` 触发部署流程。
     * */
    private fun onDeployClick(view: View?) {
        // 发送事件埋点
        AnalyticsTracker.trackFirebaseEvent(
            eventName = "space_gp_deploy_popup_click",
            paramMap = mapOf(
                "client_type" to "25"
            )
        )
        // The signature takes a nullable View so the function can be passed as the dialog's
        // onRightClick reference.
        startDeploy()
    }

    /**
     * 启动部署流程，显示进度弹窗并进行后台任务。
     * 包括：登出谷歌、清除数据、重置虚拟容器。
     * */
    private fun startDeploy() {
        AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy")

        // Prefers the activity tracked in the global model and falls back to the top activity.
        // With neither, no dialog is shown and no cleanup runs.
        val activity = App.instance.globalModel.mCurrentActivity ?: ActivityUtils.getTopActivity()

        activity ?: return
        val binding = IntegrityProgressBinding.inflate(LayoutInflater.from(activity))

        // No click handlers are passed. In this code the dialog is closed only from
        // DeployTask.onSuccess.
        val dialog = CommonDialog(
            content = SpannableString(AppServiceManager.getStringRes(R.string.space_deploy_note_11100)),
            title = AppServiceManager.getStringRes(R.string.space_dedicated_deploy_11100),
            contentView = binding.root,
            leftText = null,
            rightText = null,
            singleText = null,
            bgColor = Color.parseColor("#FF272B37")
        )

        CommonDialog.show(dialog, dismissOnBackPressed = false, dismissOnTouchOutside = false)

        // The bar runs on a fixed timer, not on the task's real progress: it goes from 0 to 90
        // over 5000 ms, and the rest is animated after doInBackground returns.
        animateProgress(binding.progressBar, 0, 90, 5000)

        // ThreadUtils runs doInBackground on its IO pool and delivers onSuccess back on the main
        // thread, where the view animation runs.
        ThreadUtils.executeByIo(DeployTask(binding, dialog))
    }

    private fun animateProgress(
        progressBar: ProgressBar,
        startProgress: Int,
        endProgress: Int,
        durationMills: Long,
        next: (() -> Unit)? = null
    ) {
        // Cancelling first lets the later jump to 100 take over from the 0-to-90 run, so the two
        // animations do not both write the bar.
        animator?.cancel()
        // With equal bounds, for example a bar already at 100, the value is set and next runs at
        // once without animating.
        if (startProgress == endProgress) {
            progressBar.progress = endProgress
            next?.invoke()
            return
        }

        ValueAnimator.ofInt(startProgress, endProgress).apply {
            interpolator = LinearInterpolator()
            duration = durationMills
            addUpdateListener {
                progressBar.progress = it.animatedValue as Int
                // next fires from the frame that reaches endProgress. Cancelling right after stops
                // further frames, so next runs once. For example, 90 to 100 over 1000 ms ends on a
                // frame of 100, which triggers the dismiss.
                if (progressBar.progress == endProgress) {
                    next?.invoke()
                    animator?.cancel()
                    animator = null
                }
            }
            // Stored before start so both this listener's cancel and a later animateProgress call
            // reach this animator.
            animator = this
            start()
        }
    }

    private class DeployTask(
        private val binding: IntegrityProgressBinding,
        private val dialog: CommonDialog
    ) : ThreadUtils.SimpleTask<Boolean>() {

        /**
         * Collects packages, logs out every account and waits for all answers, resets the core
         * process, then deletes data for each collected package.
         */
        override fun doInBackground(): Boolean {
            // 清除数据
            val packageNames = hashSetOf<String>()
            val activeGame = AccelStateRegistry.instance.configList
            activeGame?.forEach {
                // A config entry without a package name adds the empty string. The HashSet merges
                // duplicates between the config list and the suite packages.
                packageNames.add(it.package_name ?: "")
            }

            AccelStateRegistry.googlePackages.forEach {
                packageNames.add(it)
            }

            // 登出谷歌
            val googleEmailList = RxApi.get().googleEmailList
            // With an empty account list the whole logout step is skipped.
            if (googleEmailList.isNotEmpty()) {
                // One count per account. Every callback, error or result, counts down once, so
                // await returns only after each logout has answered.
                val countDownLatch = CountDownLatch(googleEmailList.size)
                googleEmailList.forEach { username ->
                    AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->logoutGoogleAccount: $username")
                    RxApi.get().logoutGoogleAccount(
                        username,
                        object : IAccountManagerResponse.Stub() {
                            override fun onError(p0: Int, p1: String?) {
                                AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->logoutGoogleAccount: $username-->onError-->$p0-->$p1")
                                countDownLatch.countDown()
                            }

                            override fun onResult(p0: Bundle?) {
                                AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->logoutGoogleAccount: $username-->onResult-->$p0")
                                countDownLatch.countDown()
                            }
                        })
                }
                // 等待全部登出完成
                countDownLatch.await()
            }

            // 关闭容器
            AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->resetCoreProcess")
            // Runs only after the latch releases, so every logout has reported before the reset
            // and the data deletion.
            RxApi.get().resetCoreProcess()

            packageNames.forEach {
                // 清除数据
                AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->cleanPackageData: $it")
                // Two delete calls per package, both for user id 0.
                RxApi.get().deleteDataUser(it, 0)
                RxApi.get().deleteDeDataUser(it, 0)
            }
            // The result is always true, so onSuccess cannot tell a partial cleanup from a full
            // one.
            return true
        }

        /**
         * The animation starts from the bar's current value. If the task ends after 2500 ms, the
         * bar is near 45 and runs 45 to 100 in 1000 ms.
         */
        override fun onSuccess(result: Boolean?) {
            AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->startProgress to 100")
            animateProgress(binding.progressBar, binding.progressBar.progress, 100, 1000) {
                // The dialog is closed first, then the login screen opens, then the success event
                // is sent.
                dialog.dismiss()
                AppServiceManager.logLongMessage("GoogleIntegrityCheckTool-->startDeploy-->startToLoginGoogle")
                AccelStateRegistry.instance.openGoogleAccountLogin()
                // 发送事件埋点
                AnalyticsTracker.trackFirebaseEvent(
                    eventName = "space_gp_deploy_success",
                    paramMap = mapOf(
                        "client_type" to "25"
                    )
                )
            }
        }
    }
}
