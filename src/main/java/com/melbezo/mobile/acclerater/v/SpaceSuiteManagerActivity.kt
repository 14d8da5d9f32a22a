/*
 * Lets the user uninstall the suite and link or unlink an account. linkState, held by the view
 * model, drives both the button label and which action a click takes. Refreshing on every resume
 * keeps that state current after returning from other screens.
 */
package com.melbezo.mobile.acclerater.v

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.SpaceSuiteManagerViewModel
import app.ui.binding.ActivitySpaceSuiteManagerBinding

/**
 * Space Suite 管理页面
 */
class SpaceSuiteManagerActivity :
    BaseActivity<ActivitySpaceSuiteManagerBinding, SpaceSuiteManagerViewModel>() {

    override val binding by lazy { ActivitySpaceSuiteManagerBinding.inflate(layoutInflater) }
    override val viewModel: SpaceSuiteManagerViewModel by lazy {
        ViewModelProvider(this).get(
            SpaceSuiteManagerViewModel::class.java
        )
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        setupTitleBar(
            binding.titleBar.titleBarLayout,
            binding.titleBar.titleBackImage,
            true,
            binding.titleBar.titleText,
            AppServiceManager.getStringRes(R.string.space_space_enabler_11100)
        )

        binding.suiteUninstallButton.singleClick {
            viewModel.uninstall()
        }
        // A null linkState, before the first value arrives, counts as unlinked, so a click then
        // calls link().
        binding.googleLinkButton.singleClick {
            // The label shows unlink while an account is linked, link otherwise
            if (viewModel.linkState.value == true) viewModel.unlink() else viewModel.link()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every return to the foreground, so changes made while another screen was on
        // top show up here.
        viewModel.refresh()
    }

    override fun onInitialize() {
        super.onInitialize()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // 观察绑定状态
        viewModel.linkState.observe(this) {
            // The label follows each linkState value, so it switches as soon as the view model
            // posts a new state.
            binding.googleLinkButton.text =
                if (it) AppServiceManager.getStringRes(R.string.space_unlink_11100) else AppServiceManager.getStringRes(R.string.space_link_11100)
        }
    }
}
