/*
 * Builds the about screen: a bottom policy row lifted above the system bars, a title bar, one list
 * entry, the app version and underlined policy links. initViews fills and styles the views, and
 * bindListeners attaches the taps; both are overrides from BaseActivity, which decides when they
 * run. Two hidden tap bursts exist: one on the logo shows a toast with the platform tag and
 * AppConfig.defaultLimit, and one on the version text flips a saved MMKV flag. addFunctionItem is
 * the shared builder that styles a row, wires its click and adds it to a LinearLayout.
 */
package com.melbezo.mobile.acclerater.v

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.blankj.utilcode.util.AppUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.AppConfig
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AccServiceManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ClickBurstDetector
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.viewmodel.AboutViewModel
import com.tencent.mmkv.MMKV
import app.ui.binding.AboutBinding
import app.ui.binding.ItemMineFuncBinding
import com.blankj.utilcode.util.SizeUtils

class AboutActivity : BaseActivity<AboutBinding, AboutViewModel>() {

    override val binding by lazy { AboutBinding.inflate(layoutInflater) }

    override val viewModel by lazy { ViewModelProvider(this)[AboutViewModel::class.java] }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        binding.privacyPolicyLayout.run {
            // Recomputes the bottom margin each time insets are dispatched, so the row follows
            // changes in the navigation bar height.
            ViewCompat.setOnApplyWindowInsetsListener(this, object : OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    ((v as LinearLayout).layoutParams as ViewGroup.MarginLayoutParams).run {
                        // keep the layout 12dp above the bottom inset
                        bottomMargin = bars.bottom + (App.instance.resources.displayMetrics.density * 12 + 0.5).toInt()
                        v.layoutParams = this
                    }
                    // Returning CONSUMED stops these insets from reaching the row's child views.
                    return WindowInsetsCompat.CONSUMED
                }
            })
        }
        initTitleBar(
            binding.titleBar.titleBarLayout, binding.titleBar.titleBackImage,
            statusIsWhite = true, rightImage = binding.titleBar.titleRightLayout
        )
        // The row binding is inflated without a parent; addFunctionItem attaches it and supplies
        // its layout params.
        val itemFuncBinding = ItemMineFuncBinding.inflate(layoutInflater)
        addFunctionItem(itemFuncBinding, binding.itemListLy, AppServiceManager.getStringRes(R.string.what_new)) {
            AccServiceManager.getInstance()?.setRunning(true)
        }
        binding.versionTv.text = "${getString(R.string.version)} v${AppUtils.getAppVersionName()}"
        binding.debugInfoTv.text = ""

        binding.privacyPolicyTv.paintFlags = binding.privacyPolicyTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.userAgreementTv.paintFlags = binding.userAgreementTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun bindListeners() {
        super.bindListeners()
        // Each detector keeps its own tap history, so logo taps and version taps are counted
        // separately; recordTap decides, using the value 20 it was built with, when to run the
        // lambda.
        val continuousClickTool = ClickBurstDetector(20)
        binding.logoImgV.setOnClickListener {
            continuousClickTool.recordTap {
                ToastHelper.showTextToast("渠道:${AppConfig.platformTag},渠道Id:${AppConfig.defaultLimit}")
            }
        }
        val continuousNotDownloadShowAcc = ClickBurstDetector(20)
        binding.versionTv.setOnClickListener {
            continuousNotDownloadShowAcc.recordTap {
                // Flips the stored flag. An absent key reads as false, so the first completed
                // burst stores true, and the value stays saved across launches through the default
                // MMKV instance.
                if (MMKV.defaultMMKV().decodeBool("continuousNotDownloadShowAcc", false)) {
                    MMKV.defaultMMKV().encode("continuousNotDownloadShowAcc", false)
                    ToastHelper.showTextToast("切换为不显示加速按钮")
                } else {
                    MMKV.defaultMMKV().encode("continuousNotDownloadShowAcc", true)
                    ToastHelper.showTextToast("切换为显示加速按钮")
                }
            }
        }
        binding.privacyPolicyTv.singleClick {
            JumpTools.openInternalBrowser("https://www.vendor.example/es/license/agreement-privacy/")
        }

        binding.userAgreementTv.singleClick {
            JumpTools.openInternalBrowser("https://h5win.vendor.example/agreement-use?lang=en")
        }
    }

    /**
     * Styles a function row, wires its click, fills its texts and adds it to parentView at full
     * width and 56dp height. msg defaults to empty and dotNum to 0, and the row's image view is
     * always hidden.
     */
    private fun addFunctionItem(
        itemFuncBinding: ItemMineFuncBinding,
        parentView: LinearLayout, name: String,
        msg: String = "",
        dotNum: Int? = 0,
        onClickAction: () -> Unit
    ) {
        ViewStyleHelper.setShapeBackground(this, itemFuncBinding.itemContainer, strokeColor = Color.parseColor("#FF242328"), radiusCorner = 16F, haveRipple = true)
        // The action goes through the singleClick helper rather than a plain click listener, so
        // repeated taps are handled by that helper.
        itemFuncBinding.itemContainer.singleClick {
            onClickAction.invoke()
        }
        itemFuncBinding.itemImage.setVisibleOrGone(false)
        itemFuncBinding.itemName.text = name
        itemFuncBinding.itemMessage.text = msg
        itemFuncBinding.itemDotT.setVisibleOrGone(dotNum ?: 0 > 0)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            SizeUtils.dp2px(56F)
        )
        parentView.addView(itemFuncBinding.root, layoutParams)
    }
}
