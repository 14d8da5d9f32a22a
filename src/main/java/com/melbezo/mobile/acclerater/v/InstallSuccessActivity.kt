/*
 * Shows a confirmation screen for a game found by the integer extra page_jump_id, and fills in its
 * name, message and icon when the lookup finds it. Cancel closes the screen. Next checks login,
 * then asks AccAccelerateManager to confirm the switch and opens the acceleration screen from its
 * callback.
 */
package com.melbezo.mobile.acclerater.v

import android.view.View
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.InstallSuccessViewModel
import app.ui.binding.InstallSuccessBinding

class InstallSuccessActivity : BaseActivity<InstallSuccessBinding, InstallSuccessViewModel>() {
    override val binding by lazy { InstallSuccessBinding.inflate(layoutInflater) }

    override val viewModel by lazy { ViewModelProvider(this)[InstallSuccessViewModel::class.java] }

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDark())
            .navigationBarDarkIcon(isNavigationBarDark())
            .statusBarColor(R.color.colorFF17171B)
            .init()
    }

    override fun initViews() {
        // A missing extra gives -1 and a null intent gives null; either value is passed to
        // getGameById as it is.
        val pageJumpId = intent?.getIntExtra("page_jump_id", -1)
        val game = GameStore.instance.getGameById(pageJumpId)
        if (game != null) {
            binding.gameName.text = game.en_name
            // The localized template receives the English name as its only format argument.
            binding.info.text = String.format(AppServiceManager.getStringRes(R.string.game_install_success_info),game.en_name)
            binding.gameIcon.loadImage(game.game_icon)
        }
        binding.cancel.setOnClickListener { v: View? ->
            finish()
        }
        binding.next.singleClick {
            // When checkLogin returns false, the handler stops and the screen stays open.
            if (!UserManager.checkLogin(true, true)) {
                return@singleClick
            }
            // game is the same value read above, and it is null when the lookup found nothing.
            AccAccelerateManager.getInstance().switchGameConfirm(game) {
                JumpTools.jumpToGameAcc(game, true)
            }
            // finish is called right after switchGameConfirm returns, without waiting for its
            // callback to run.
            finish()
        }
    }
}
