/*
 * Builds the settings screen: a header with the account name, a vertical list of setting rows, a
 * logout button and a copy button. initViews wires the header and buttons, then calls bindItem
 * once per row, and each call inflates a row and appends it to itemMainLy. The header and copy
 * button are drawn by refreshUserInfo from UserManager's login state. It runs once at start and
 * again when EventBus delivers a login or user-info event on the main thread. A successful logout
 * event closes the screen.
 */
package com.melbezo.mobile.acclerater.v

import android.os.Bundle
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import com.cy.necessaryview.shapeview.RecShapeTextView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.viewmodel.SettingViewModel
import base.BaseActivity
import app.ui.binding.SettingBinding
import app.ui.binding.SettingsFuncItemBinding
import app.event.UserLoginLogoutEvent
import app.event.UserRefreshInfoOkEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.blankj.utilcode.util.ClipboardUtils

class SettingActivity :
    BaseActivity<SettingBinding, SettingViewModel>() {

    /**
     * Created on first read of binding, so every later access shares the same inflated view tree.
     */
    override val binding by lazy { SettingBinding.inflate(layoutInflater) }

    /**
     * ViewModelProvider(this) scopes the SettingViewModel to this activity, so the same instance
     * comes back for this activity across configuration changes.
     */
    override val viewModel by lazy {
        ViewModelProvider(this).get(
            SettingViewModel::class.java
        )
    }

    /**
     * The order of the bindItem calls below is the order of the rows on screen: dual channel, log
     * upload, change password when shown, then language.
     */
    override fun initViews() {
        val titleBar = binding.titleBar
        setupTitleBar(
            titleBar.titleBarLayout,
            titleBar.titleBackImage,
            true,
            titleBar.titleText,
            AppServiceManager.getStringRes(R.string.mine_item_setting)
        )
        // Tapping the account header only asks for a login when the user is logged out; when
        // logged in it does nothing.
        binding.llAccount.singleClick {
            onLoginClick(it)
        }
        // Fills the header from the current login state before any EventBus update arrives.
        refreshUserInfo()

        ///双通道加速选项
        bindItem(
            itemFuncBinding = SettingsFuncItemBinding.inflate(layoutInflater),
            parentView = binding.itemMainLy,
            name = AppServiceManager.getStringRes(R.string.setting_dual_channel_acc),
            iconResId = R.drawable.icon_question_mark,
            initSwitchVal = AppServiceManager.isDualChannelEnabled(),
            onCheckedChangeListener = { button, isChecked ->
               AppServiceManager.setDualChannelEnabled(isChecked){
                   // Setting isChecked from code fires this same listener again with isChecked
                   // false, so setDualChannelEnabled is then called with false.
                   button.isChecked = false
               }
            },
            onClickIcon = { AppServiceManager.showDualChannelDesc() },
            onClickAction = {}
        )
        ///上传Log
        bindItem(
            itemFuncBinding = SettingsFuncItemBinding.inflate(layoutInflater),
            parentView = binding.itemMainLy,
            name = AppServiceManager.getStringRes(R.string.setting_log_file_post),
            hasArrow = true,
            onClickAction = {
                AnalyticsTracker.reportClickEvent("setting_click_log")
                val okText =
                    SpannableString(AppServiceManager.getStringRes(R.string.upload_diagnostic_log_prompt_12000))
                CommonDialog.show(
                    CommonDialog(
                        content = okText,
                        rightText = AppServiceManager.getStringRes(R.string.enable_log_msg_share),
                        leftText = AppServiceManager.getStringRes(R.string.enable_log_msg_post),
                        showClose = true,
                        onRightClick = { viewModel.uploadLog(this@SettingActivity) },
                        onLeftClick = {
                            AppServiceManager.uploadLog()
                        }),
                    dismissOnBackPressed = true,
                    dismissOnTouchOutside = true
                )
            }
        )
        //修改用户密码
        if (UserManager.isLoggedIn() && !UserManager.isAccelerationAllowed()) {
            // The login and acceleration check runs once here, so a login that happens later does
            // not add this row while the screen stays open.
            bindItem(
                itemFuncBinding = SettingsFuncItemBinding.inflate(layoutInflater),
                parentView = binding.itemMainLy,
                name = getString(R.string.setting_change_password),
                hasArrow = true,
                onClickAction = {
                    if (UserManager.email.isNullOrEmpty().not()) {
                        // Email is checked before phone, and both paths open RegisterActivity with
                        // isResetPwd set to true.
                        val bundle = Bundle()
                        bundle.putBoolean("isResetPwd", true)
                        ActivityUtils.startActivity(
                            bundle,
                            RegisterActivity::class.java
                        )
                        // This returns only from the click lambda, which skips the phone check and
                        // the toast; an account with neither an email nor a phone reaches the
                        // toast.
                        return@bindItem
                    }
                    if (UserManager.phone.isNullOrEmpty()
                            .not()) {
                        val bundle = Bundle()
                        bundle.putBoolean("isResetPwd", true)
                        ActivityUtils.startActivity(
                            bundle,
                            RegisterActivity::class.java
                        )
                        return@bindItem
                    }
                    ToastHelper.showResToast(R.string.third_not_support_change_pwd)
                }
            )
        }

        //语言切换
        bindItem(
            itemFuncBinding = SettingsFuncItemBinding.inflate(layoutInflater),
            parentView = binding.itemMainLy,
            name = AppServiceManager.getStringRes(R.string.setting_language),
            hasArrow = true,
            onClickAction = {
                LanguageHelper.showLanguageDialog(this)
            }
        )
        //退出登录按钮
        binding.logoutBtn.setVisibleOrGone(UserManager.isLoggedIn() && !UserManager.isAccelerationAllowed())
        // Logout is only started here; the screen closes later, when updateUserLoginLogoutState
        // receives a successful Logout event.
        binding.logoutBtn.singleClick {
            onLogoutClick(it)
        }

        val systemBars = WindowInsetsCompat.Type.systemBars()
        // Each inset pass resets the button's bottom margin to the system bar inset plus 16dp, so
        // the button stays above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.logoutBtn) { view, windowInsets ->
            //根据底部安全区域 调整按钮对于底部间距
            val insets = windowInsets.getInsets(systemBars)
            val button = view as RecShapeTextView
            val layoutParams = button.layoutParams as ViewGroup.MarginLayoutParams
            // The 16dp are converted with rounding. At density 2.75 this is 44 + 0.5, which
            // truncates to 44 px, and with a 48 px bottom inset the margin becomes 92 px.
            layoutParams.bottomMargin =
                insets.bottom + (App.getInstance().resources.displayMetrics.density * 16 + 0.5).toInt()
            button.layoutParams = layoutParams
            // Returning CONSUMED stops these insets from being dispatched any further down from
            // this view.
            WindowInsetsCompat.CONSUMED
        }

        binding.btnCopy.singleClick {
            onCopyClick(it)
        }
    }

    private fun onLoginClick(view: View) {
        if (!UserManager.isLoggedIn()) {
            UserManager.promptLogin()
        }
    }

    private fun onLogoutClick(view: View) {
        viewModel.logout()
    }

    /**
     * A null or empty name copies nothing and shows no toast.
     */
    private fun onCopyClick(view: View) {
        val name = UserManager.name
        if (!name.isNullOrEmpty()) {
            ClipboardUtils.copyText(name)
            ToastHelper.showResToast(R.string.copied)
        }
    }

    /**
     * Fills one inflated row and appends it to parentView. Optional parts appear only when their
     * arguments ask for them, and every call adds a new view, so calling it twice for the same
     * setting shows two rows.
     */
    private fun bindItem(
        itemFuncBinding: SettingsFuncItemBinding,
        parentView: ViewGroup,
        name: String,
        @DrawableRes iconResId: Int? = 0,
        desc: String? = null,
        initSwitchVal: Boolean? = null,
        hasArrow: Boolean? = false,
        onClickIcon: (() -> Unit)? = null,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null,
        onClickAction: () -> Unit
    ) {
        itemFuncBinding.nameTv.text = name
        // Only a positive drawable id shows the icon; the default 0 hides it.
        if (iconResId!! > 0) {
            itemFuncBinding.iconIv.visibility = View.VISIBLE
            itemFuncBinding.iconIv.setImageResource(iconResId)
        } else {
            itemFuncBinding.iconIv.visibility = View.GONE

        }
        // The icon gets a click handler even when it is hidden; a null onClickIcon makes the tap
        // do nothing.
        itemFuncBinding.iconIv.singleClick {
            onClickIcon?.invoke()
        }
        if (desc.isNullOrBlank()) {
            itemFuncBinding.msgTv.visibility = View.GONE
        } else {
            itemFuncBinding.msgTv.visibility = View.VISIBLE
            itemFuncBinding.msgTv.text = desc
        }
        // A null initSwitchVal marks a row with no switch, so the switch is hidden and left
        // unchecked.
        itemFuncBinding.switchBtn.visibility = if (initSwitchVal != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The initial checked state is set before the listener is attached, so loading the saved
        // value does not call onCheckedChangeListener.
        itemFuncBinding.switchBtn.isChecked = initSwitchVal ?: false
        onCheckedChangeListener?.let {
            itemFuncBinding.switchBtn.setOnCheckedChangeListener(it)
        }
        // Only true shows the arrow; both false and null hide it.
        itemFuncBinding.arrowIV.visibility = if (hasArrow == true)
            View.VISIBLE else View.GONE
        itemFuncBinding.itemLy.singleClick {
            onClickAction()
        }
        //添加到布局
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ViewStyleHelper.dpToPx(this, 50f)
        )
        // Each row is 50dp tall, converted by ViewStyleHelper.dpToPx, and fills the parent's
        // width.
        parentView.addView(itemFuncBinding.root, layoutParams)
    }

    /**
     * Returns the field, which starts true and is not changed anywhere in this class.
     */
    override fun isEventBusEnabled(): Boolean {
        return eventBusEnabled
    }

    private var eventBusEnabled = true

    //Callback invoked when an event is posted to the EventBus and the current class is subscribed to that event.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserLoginLogoutState(event: UserLoginLogoutEvent) {
        // After a login, the logout button's visibility here depends only on isLoggedIn, while
        // initViews also requires that acceleration is not allowed.
        if (event.eventType == UserLoginLogoutEvent.LoginEventType.Login) {
            binding.logoutBtn.setVisibleOrGone(UserManager.isLoggedIn())
            refreshUserInfo()
        } else if (event.eventType == UserLoginLogoutEvent.LoginEventType.Logout && event.isSuccess) {
            // Only a successful logout closes the screen; a failed one leaves it open.
            finish()
        }
    }

    //Callback invoked when an event is posted to the EventBus and the current class is subscribed to that event.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRefreshInfoOkEvent(event: UserRefreshInfoOkEvent) {
        // A refreshed profile redraws the header so that the new name shows.
        refreshUserInfo()
    }

    /**
     * Every value here follows from isLoggedIn. Logged in gives the user name at 18sp in the main
     * colour with the copy button shown. Logged out gives the placeholder text at 14sp in the b6
     * colour with the copy button hidden.
     */
    private fun refreshUserInfo() {
        binding.icAvatar.isSelected = UserManager.isLoggedIn()
        binding.tvAccount.text = if (UserManager.isLoggedIn()) {
            UserManager.name
        } else {
            AppServiceManager.getStringRes(R.string.default_user_logout_desc)
        }
        binding.tvAccount.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            if (UserManager.isLoggedIn()) {
                18f
            } else {
                14f
            }
        )
        binding.tvAccount.setTextColor(
            ContextCompat.getColor(
                this, if (UserManager.isLoggedIn()) {
                    R.color.color_theme_main_a0
                } else {
                    R.color.color_theme_bg_b6
                }
            )
        )
        binding.btnCopy.visibility = if (UserManager.isLoggedIn()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
