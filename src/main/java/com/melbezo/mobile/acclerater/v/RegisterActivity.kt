/*
 * Drives one screen that serves both account registration and password reset, picked by a boolean
 * extra read in initData. Typed text, the area code and the verification code go to
 * RegisterViewModel. Its currentInputLive snapshot is then drawn back into the two input layouts,
 * the email/phone tabs and the resend button's countdown. Submitting hides the keyboard and calls
 * viewModel.submit, and a non-null registerResultLive value opens SetPwdActivity and is then
 * cleared. Google and VK sign-in are gated on the agreement checkbox, and EventBus login, register
 * or reset success events close the screen.
 */
package com.melbezo.mobile.acclerater.v

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.graphics.toColorInt
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.RegisterInputBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ThirdPartyLoginUtils
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.isVisible
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible
import com.melbezo.mobile.acclerater.viewmodel.RegisterViewModel
import com.vk.id.onetap.xml.OneTapBottomSheet
import app.event.UserRegisterSuccessEvent
import app.event.UserResetPwdSuccessEvent
import app.event.UserLoginLogoutEvent
import app.ui.binding.InputLayoutRightIconBinding
import app.ui.binding.RegisterBinding
import app.ui.binding.VerificationCodeBinding
import base.BaseActivity
import logging.AppLogger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import watcher.SimpleTextWatcher
import filter.DigitsInputFilter
import filter.EmojiInputFilter
import filter.WhitespaceInputFilter
import com.blankj.utilcode.util.ColorUtils

/**
 * Pairs the RegisterBinding layout with a RegisterViewModel that holds all input state; the
 * activity only forwards user input and renders what the view model publishes.
 */
class RegisterActivity : BaseActivity<RegisterBinding, RegisterViewModel>() {
    //注册、修改密码页面

    private val immersive: Boolean = true
    /**
     * Scoped through ViewModelProvider(this), so the same view model instance and its LiveData
     * survive a configuration change of this activity.
     */
    override val viewModel: RegisterViewModel by lazy {
        ViewModelProvider(this)[RegisterViewModel::class.java]
    }

    override val binding: RegisterBinding by lazy { RegisterBinding.inflate(layoutInflater) }

    /**
     * Inflated on its own and placed as the right view of the second input layout; being lazy and
     * created once, every later countdown or enable update reaches the same attached view.
     */
    private val resendBinding: VerificationCodeBinding by lazy { VerificationCodeBinding.inflate(layoutInflater) }

    /**
     * Always reports immersive mode, so the base class treats the layout as drawn behind the
     * status bar.
     */
    override fun isImmersive(): Boolean {
        return immersive
    }

    /**
     * Status bar icon and navigation bar icon darkness come from the base class; only the status
     * bar color is fixed here.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(statusBarDarkFont())
            .navigationBarDarkIcon(navigationBarDarkIcon())
            .statusBarColor(R.color.colorFF17171B)
            .init()
    }

    override fun initViews() {
        super.initViews()
        // 为状态栏高度添加顶部 padding
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        // Because the screen is immersive, the content would start under the status bar; a top
        // padding equal to its height pushes it down.
        binding.contentLayout.setPadding(0, statusBarHeight, 0, 0)

        //输入框禁止输入emoji
        binding.firstInputLayout.mBinding.inputText.filters = arrayOf(
            EmojiInputFilter(),
            WhitespaceInputFilter() // 禁止空格
        )
        // The phone number field (shown in phone mode; the area code is picked from a list)
        // accepts digits only, and also blocks emoji and spaces like the main field.
        binding.firstInputLayout.mBinding.numberInputEdit.filters = arrayOf(
            DigitsInputFilter(),
            EmojiInputFilter(),
            WhitespaceInputFilter() // 禁止空格
        )
        // The resend view becomes the trailing element of the verification code field.
        binding.secondInputLayout.rightView = resendBinding.root
        // Verification codes are capped at 6 characters, and emoji and spaces are rejected.
        binding.secondInputLayout.mBinding.inputText.filters = arrayOf(
            InputFilter.LengthFilter(6),
            EmojiInputFilter(), // 禁止 emoji
            WhitespaceInputFilter() // 禁止空格
        )
        // Runs once up front so the register button starts disabled while both fields are empty.
        updateSubmitButton()

        binding.closeButton.singleClick {
            finish()
        }

        binding.loginBtn.singleClick {
            ActivityUtils.startActivity(QuickLoginActivity::class.java)
        }
        binding.tabEmailText.singleClick {
            viewModel.switchInputType(1)
        }
        binding.tabPhoneText.singleClick {
            viewModel.switchInputType(2)
        }
        // Each edit of the email/phone field goes to the view model first, because
        // refreshErrorHint then reads errorMsg back from currentInputLive.
        binding.firstInputLayout.mTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                val newStr = s.toString()
                viewModel.onEmailChanged(newStr)
                var isClickable = false
                // Resend is enabled only for non-empty text with no running countdown; for
                // example, typing "a" while countDownSecond is 30 keeps it disabled, and at 0 it
                // enables.
                if (newStr.isNotEmpty() && viewModel.currentInputLive.value!!.countDownSecond <= 0) {
                    isClickable = true
                }
                // This sets only the enabled look and leaves the label alone, so a running
                // countdown text stays visible.
                setResendButtonEnabled(isClickable)
                refreshErrorHint()
                updateSubmitButton()
            }
        }

        // Area code changes only update the view model and the hint; the resend and submit buttons
        // are not recomputed here.
        binding.firstInputLayout.mAreaCodeWatcher = {
            viewModel.onAreaCodeChanged(it)
            refreshErrorHint()
        }

        // The code is read back from the layout's mInputText rather than from the Editable passed
        // in.
        binding.secondInputLayout.mTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                viewModel.onVerificationCodeChanged(binding.secondInputLayout.mInputText)
                updateSubmitButton()
            }
        }
        // Hides the keyboard from the tapped view, then asks the view model to send a code; any
        // countdown that follows reaches the button through showRegisterInput.
        resendBinding.root.singleClick {
            KeyboardUtils.hideSoftInput(it)
            viewModel.sendVerificationCode()
        }

        // Only flips the flag in the view model; the checkbox image changes through the
        // agreePolicyLive observer.
        binding.agreementCheckImage.singleClick {
            viewModel.toggleAgreePolicy()
        }

        // Validation and the actual request are left to viewModel.submit; the button is only
        // tappable when both fields hold text.
        binding.registerButton.singleClick {
            KeyboardUtils.hideSoftInput(this@RegisterActivity)
            viewModel.submit()
        }
        // Builds the clickable agreement sentence once, during view setup.
        setupAgreementText()

        // Google 登录按钮可见时才初始化并设置点击
        if (binding.googleLoginBtn.isVisible()) {
            // 初始化 Google CredentialManager
            ThirdPartyLoginUtils.getInstance().initCredentialManager(this)
            // Blocks sign-in with a toast until the policy is agreed, then shows a loading dialog
            // and starts native Google sign-in.
            binding.googleLoginBtn.singleClick {
                //检测是否同意隐私协议
                if (!viewModel.agreePolicyLive.value!!) {
                    ToastHelper.showTextToast(
                        AppServiceManager.getStringRes(R.string.please_first_agree_policy)
                    )
                    return@singleClick
                }
                // The loading dialog is dismissed here only on failure; on success it stays up
                // while loginByGoogle runs.
                AdNavigator.showLoadingNoMsgDialog()
                // 原生 Google 登录
                ThirdPartyLoginUtils.getInstance().signInWithGoogle(
                    this@RegisterActivity,
                    object : ThirdPartyLoginUtils.LoginCallback {
                        // The Google ID token is handed to the view model, which does the server
                        // login.
                        override fun onSuccess(idToken: String) {
                            // 登录成功，获取 idToken
                            viewModel.loginByGoogle(idToken)
                        }

                        // Failures close the dialog and report a login_failed event tagged with
                        // method google and the error text.
                        override fun onFailure(error: String) {
                            AdNavigator.dismissLoadingDialog()
                            AnalyticsTracker.reportClickEvent(
                                "login_failed", mapOf(
                                    "logFailedreason" to error,
                                    "method" to "google"
                                )
                            )
                        }
                    })
            }
        }
        // Applies the same agreement gate as the Google button before opening the VK bottom sheet.
        binding.vkLoginButton.singleClick {
            //检测是否同意隐私协议
            if (!viewModel.agreePolicyLive.value!!) {
                ToastHelper.showTextToast(
                    AppServiceManager.getStringRes(R.string.please_first_agree_policy)
                )
                return@singleClick
            }
            binding.vkidBottomSheet.show()
        }
        // A successful VK auth forwards only the access token string to loginByVk; a failure is
        // logged and reported as login_failed with method vk. No loading dialog is used on this
        // path.
        binding.vkidBottomSheet.setCallbacks(
            onAuth = { _, token ->
                AppLogger.log("vk 认证成功 " + token.userID + " email:" + token.userData.email + " phone:" + token.userData.phone + " lastName:" + token.userData.lastName)
                viewModel.loginByVk(token.token)
            },
            onFail = { _, fail ->
                AppLogger.log("vk 认证失败 fail:" + fail.description)
                AnalyticsTracker.reportClickEvent(
                    "login_failed", mapOf(
                        "logFailedreason" to fail.description,
                        "method" to "vk"
                    )
                )
            }
        )
    }

    /**
     * A missing extras bundle or missing key both fall back to false, so the screen opens in
     * registration mode unless isResetPwd is true.
     */
    override fun initData() {
        super.initData()

        // 从 intent 中获取页面类型参数
        val isResetPwd = intent.extras?.getBoolean("isResetPwd", false) ?: false
        // The view model learns the mode before the UI is switched to it.
        viewModel.setResetPwdPage(isResetPwd)
        applyPageMode(isResetPwd)

    }

    /**
     * Every observer is bound to this activity's lifecycle, so updates stop once it is destroyed.
     */
    override fun observeData() {
        super.observeData()

        // A positive retry count redraws the current snapshot even when currentInputLive itself
        // has not emitted; zero or negative counts are ignored.
        viewModel.retryCountLive.observe(this) {
            if (it > 0) {
                showRegisterInput(viewModel.currentInputLive.value!!)
            }
        }
        // Every snapshot emission redraws tabs, fields and the countdown.
        viewModel.currentInputLive.observe(this) {
            showRegisterInput(it)
        }

        viewModel.agreePolicyLive.observe(this) {
            binding.agreementCheckImage.setImageResource(
                if (it) R.drawable.ic_box_checked else R.drawable.ic_box_unchecked
            )
        }

        // 监听注册结果，跳转到设置密码页面
        viewModel.registerResultLive.observe(this) { registerResultBean ->
            registerResultBean?.let {
                // The register result is passed as a Parcelable under the key
                // register_result_params.
                val bundle = Bundle().apply {
                    putParcelable("register_result_params", it)
                }
                // Clearing right after navigating stops a re-delivered stored value, as after a
                // configuration change, from opening SetPwdActivity again; null values are skipped
                // by the let.
                ActivityUtils.startActivity(bundle, SetPwdActivity::class.java)
                // 清除注册结果
                viewModel.clearRegisterResult()
            }
        }
    }

    /**
     * Watchers are detached from both input layouts before the base class tears down.
     */
    override fun onDestroy() {
        // 清理 TextWatcher
        binding.firstInputLayout.removeTextWatcher()
        binding.secondInputLayout.removeTextWatcher()
        super.onDestroy()
    }

    private fun setupAgreementText() {

        val spannable = SpannableStringBuilder()
        val agreementTitle = AppServiceManager.getStringRes(R.string.agreement_title)
        val useAgreement = AppServiceManager.getStringRes(R.string.terms_of_use_agreement)
        val privacyAgreement = AppServiceManager.getStringRes(R.string.privacy_agreement)
        val baseText = "${agreementTitle} ${useAgreement}, ${privacyAgreement}"
        spannable.append(baseText)
        // Opens the terms-of-use page in an external browser.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                JumpTools.openExternalBrowser(
                    this@RegisterActivity,
                    "https://h5win.vendor.example/agreement-use?lang=en"
                )
            }

            // Removes the default link underline; the link color comes from the separate
            // ForegroundColorSpan below.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, baseText.indexOf(useAgreement), baseText.indexOf(privacyAgreement), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Colors the same range as the terms link.
        spannable.setSpan(
            ForegroundColorSpan(ColorUtils.getColor(R.color.main_color)),
            baseText.indexOf(useAgreement),
            baseText.indexOf(privacyAgreement),
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The privacy link runs from the start of the privacy text to the end of the sentence.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                JumpTools.openExternalBrowser(
                    this@RegisterActivity,
                    "https://www.vendor.example/es/license/agreement-privacy/"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, baseText.indexOf(privacyAgreement), baseText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Colors the same range as the privacy link.
        spannable.setSpan(
            ForegroundColorSpan(ColorUtils.getColor(R.color.main_color)),
            baseText.indexOf(privacyAgreement),
            baseText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.agreementText.text = spannable
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Enabled only when both fields hold text, read from the layouts themselves. The agreement
     * state and input validity are not checked here, and both states redraw the background and
     * text color.
     */
    private fun updateSubmitButton() {
        if (binding.firstInputLayout.mInputText.isNotEmpty() && binding.secondInputLayout.mInputText.isNotEmpty()) {
            binding.registerButton.isClickable = true
            binding.registerButton.isEnabled = true
            ViewStyleHelper.setShapeBackground(
                context = this, view = binding.registerButton,
                colorFill = "#FF4650F0".toColorInt(), radiusCorner = 27.5f
            )
            binding.registerButton.setTextColor("#FFFFFF".toColorInt())
        } else {
            binding.registerButton.isClickable = false
            binding.registerButton.isEnabled = false
            ViewStyleHelper.setShapeBackground(
                context = this, view = binding.registerButton,
                colorFill = "#804650F0".toColorInt(), radiusCorner = 27.5f
            )
            binding.registerButton.setTextColor("#8089898A".toColorInt())
        }
    }

    /**
     * 根据注册模式更新 UI（图标、标题、按钮文字和协议同意区域的显示）
     * @param isResetPwd 是否为重置密码模式
     */
    private fun applyPageMode(isResetPwd: Boolean) {
        // Reset mode hides the agreement row with invisible, which keeps its space, while the
        // quick-login button is gone entirely; registration mode restores both.
        if (isResetPwd) {
            // 重置密码模式：显示修改密码图标和标题，按钮文字改为"下一步"，隐藏快捷登录按钮和协议同意区域
            binding.pageIconImage.setImageResource(R.drawable.ic_set_pwd)
            binding.registerButton.text =
                AppServiceManager.getStringRes(R.string.next_step)
            binding.pageTitleText.text =
                AppServiceManager.getStringRes(R.string.change_pwd)

            // 隐藏协议同意区域
            binding.agreementLyt.setVisibleOrInvisible(false)
            // 隐藏快捷登录按钮
            binding.loginBtn.setVisibleOrGone(false)
        } else {
            // 注册模式：恢复默认图标和标题
            binding.pageIconImage.setImageResource(R.drawable.ic_register_title_tag)
            binding.registerButton.text = AppServiceManager.getStringRes(R.string.register)
            binding.pageTitleText.text = AppServiceManager.getStringRes(R.string.register)

            // 显示协议同意区域
            binding.agreementLyt.setVisibleOrInvisible(true)
            // 显示快捷登录按钮
            binding.loginBtn.setVisibleOrGone(true)
        }
    }

    /**
     * Type 1 styles the email tab as selected, with plain text input and no area code; type 2 does
     * the same for phone, with an area code and phone input. Any other type leaves the tabs as
     * they were, but the field values and countdown below are still copied in.
     */
    private fun showRegisterInput(registerInputBean: RegisterInputBean) {
        AppLogger.log("RegisterLog-->showRegisterInputLyt-->registerInputBean: $registerInputBean")
        // 根据输入框类型切换显示
        when (registerInputBean.type) {
            1 -> {
                // 邮箱
                ViewStyleHelper.setShapeBackground(
                    context = this, view = binding.tabEmailText,
                    colorFill = "#99000000".toColorInt(), radiusCorner = 18f
                )
                binding.tabEmailText.setTextColor("#FFFFFF".toColorInt())

                ViewStyleHelper.setShapeBackground(
                    context = this, view = binding.tabPhoneText,
                    colorFill = "#33000000".toColorInt(), radiusCorner = 18f
                )
                binding.tabPhoneText.setTextColor("#ff89898a".toColorInt())
                binding.firstInputLayout.mInputExtraAreaCode = false
                binding.firstInputLayout.mInputType = InputType.TYPE_CLASS_TEXT
                // 右侧显示邮箱图标
                InputLayoutRightIconBinding.inflate(layoutInflater).apply {
                    icon.setImageResource(R.drawable.icon_login_by_email)
                    binding.firstInputLayout.rightView = root
                }
            }

            2 -> {
                // 手机号
                ViewStyleHelper.setShapeBackground(
                    context = this, view = binding.tabEmailText,
                    colorFill = "#33000000".toColorInt(), radiusCorner = 18f
                )
                binding.tabEmailText.setTextColor("#ff89898a".toColorInt())

                ViewStyleHelper.setShapeBackground(
                    context = this, view = binding.tabPhoneText,
                    colorFill = "#99000000".toColorInt(), radiusCorner = 18f
                )
                binding.tabPhoneText.setTextColor("#FFFFFF".toColorInt())
                binding.firstInputLayout.mInputExtraAreaCode = true
                binding.firstInputLayout.mInputType = InputType.TYPE_CLASS_PHONE
                // 右侧显示手机号图标
                InputLayoutRightIconBinding.inflate(layoutInflater).apply {
                    icon.setImageResource(R.drawable.icon_login_by_phone)
                    binding.firstInputLayout.rightView = root
                }
            }
        }
        // Null fields in the snapshot become empty strings so the layouts never receive null.
        binding.firstInputLayout.mAreaCode = registerInputBean.areaCode.orEmpty()
        binding.firstInputLayout.mInputText = registerInputBean.inputText.orEmpty()
        binding.secondInputLayout.mInputText = registerInputBean.verificationCode.orEmpty()
        // The countdown is redrawn on every snapshot, so the resend button follows the view
        // model's timer.
        updateResendCountDown(registerInputBean.countDownSecond)
    }

    /**
     * 更新重发验证码的倒计时显示
     */
    private fun updateResendCountDown(countDownSecond: Int) {
        // A positive countdown shows the formatted "resend" text with the seconds, for example 45,
        // disables the button and hides its icon. At zero or below it shows "send" and enables
        // only when the snapshot's inputText is non-empty.
        if (countDownSecond > 0) {
            resendBinding.textTv.text =
                AppServiceManager.getFormattedString(
                    R.string.resend_with_params,
                    countDownSecond.toString()
                )
            resendBinding.textTv.setTextColor("#80FFFFFF".toColorInt())
            resendBinding.root.isClickable = false
            resendBinding.root.isEnabled = false
            resendBinding.iconIv.setVisibleOrGone(false)
        } else {
            resendBinding.textTv.text = AppServiceManager.getStringRes(R.string.send)
            // Reads the view model's stored text, not the field, unlike the text watcher, which
            // checks the field's new text.
            val validNum = !viewModel.currentInputLive.value!!.inputText.isNullOrEmpty()
            resendBinding.root.isClickable = validNum
            resendBinding.root.isEnabled = validNum
            resendBinding.iconIv.setVisibleOrGone(true)
            if (validNum) {
                resendBinding.textTv.setTextColor("#FFFFFF".toColorInt())
                resendBinding.iconIv.setImageResource(R.drawable.ic_register_send)
            } else {
                resendBinding.textTv.setTextColor("#80FFFFFF".toColorInt())
                resendBinding.iconIv.setImageResource(R.drawable.ic_register_send_invalid)
            }
        }
    }

    /**
     * The input hint doubles as the error line: a non-empty errorMsg replaces the hint and uses
     * the error color. Otherwise the normal color returns, with the email or phone hint for types
     * 1 and 2.
     */
    private fun refreshErrorHint() {
        //email或phone主动输入验证不正确提示
        val loginBean = viewModel.currentInputLive.value!!
        AppLogger.log("RegisterLog-->refreshErrorTipsHint-->errorMsg: ${loginBean.errorMsg}")
        if (loginBean.errorMsg.isNullOrEmpty()) {
            binding.firstInputLayout.mInputHintColor =
                ColorStateList.valueOf(ColorUtils.getColor(R.color.colorInputHint))
            // For types other than 1 and 2 the hint text is left unchanged, though its color is
            // still reset.
            when (viewModel.currentInputLive.value!!.type) {
                1 -> {
                    binding.firstInputLayout.mInputHint =
                        AppServiceManager.getStringRes(R.string.email)
                }

                2 -> {
                    binding.firstInputLayout.mInputHint =
                        AppServiceManager.getStringRes(R.string.phone_number)
                }
            }
        } else {
            binding.firstInputLayout.mInputHint = loginBean.errorMsg
            binding.firstInputLayout.mInputHintColor =
                ColorStateList.valueOf(ColorUtils.getColor(R.color.colorInputErrorHint))
        }
    }

    /**
     * 设置重发验证码按钮的可点击状态
     */
    private fun setResendButtonEnabled(isClickable: Boolean) {
        // Sets both clickable and enabled so the view ignores taps and shows its disabled state;
        // the label and icon visibility are left as they are.
        resendBinding.root.isClickable = isClickable
        resendBinding.root.isEnabled = isClickable
        if (isClickable) {
            resendBinding.textTv.setTextColor("#FFFFFF".toColorInt())
            resendBinding.iconIv.setImageResource(R.drawable.ic_register_send)
        } else {
            resendBinding.textTv.setTextColor("#80FFFFFF".toColorInt())
            resendBinding.iconIv.setImageResource(R.drawable.ic_register_send_invalid)
        }
    }

    /**
     * Only a successful Login event closes the screen; logout events and failed logins are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserLoginLogoutEvent(event: UserLoginLogoutEvent) {
        if (event.isSuccess) {
            when (event.eventType) {
                UserLoginLogoutEvent.LoginEventType.Login -> {
                    finish()
                }

                else -> {

                }
            }
        }
    }

    /**
     * Any registration success closes this screen, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserRegisterSuccessEvent(event: UserRegisterSuccessEvent) {
        finish()
    }

    /**
     * Any password reset success closes this screen, whether it was opened for reset or for
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserResetPwdSuccessEvent(event: UserResetPwdSuccessEvent) {
        finish()
    }


}
