package com.melbezo.mobile.acclerater.v

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.event.UserLoginLogoutEvent
import app.ui.binding.StartGuideBinding
import base.BaseActivity
import com.melbezo.mobile.acclerater.tool.ThirdPartyLoginUtils
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.LoginViewModel
import com.tencent.mmkv.MMKV
import logging.AppLogger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首次启动引导页：Google / VK 登录，或更多登录方式
 */
class StartGuideActivity : BaseActivity<StartGuideBinding, LoginViewModel>() {

    override val binding by lazy { StartGuideBinding.inflate(layoutInflater) }
    override val viewModel by lazy { ViewModelProvider(this)[LoginViewModel::class.java] }

    override fun initViews() {
        // 引导页只展示一次
        MMKV.defaultMMKV().encode("KeyFirstViewGuideFlag", true)
        binding.loginByGoogleLayout.singleClick {
            ThirdPartyLoginUtils.getInstance().signInWithGoogle(
                this,
                object : ThirdPartyLoginUtils.LoginCallback {
                    override fun onSuccess(idToken: String) {
                        viewModel.loginByGoogle(idToken)
                    }

                    override fun onFailure(error: String) {
                        AppLogger.log("StartGuide google login fail: $error")
                    }
                })
        }
        binding.loginByVkLayout.singleClick {
            binding.vkidBottomSheet.show()
        }
        binding.vkidBottomSheet.setCallbacks(
            onAuth = { _, token -> viewModel.loginByVk(token.token) },
            onFail = { _, fail -> AppLogger.log("StartGuide vk login fail: ${fail.description}") }
        )
        binding.moreOptionBtn.singleClick {
            UserManager.promptLogin(this)
        }
        binding.closeImage.singleClick {
            UserManager.promptLogin(this)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserLoginLogoutEvent(event: UserLoginLogoutEvent) {
        if (event.isSuccess && event.eventType == UserLoginLogoutEvent.LoginEventType.Login) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
