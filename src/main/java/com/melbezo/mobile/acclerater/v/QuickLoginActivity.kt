/*
 * Runs two layouts in one activity: the quick sign-in choice and the email/phone password form.
 * showPasswordForm swaps between them with setContentView, and a flag lets Back leave the form
 * first. Text watchers push each edit into LoginViewModel, then recompute hints and the login
 * button's state. LiveData pushes the chosen input type, failures and loading state back to the
 * views. Success events from login, sign-up or password reset all end in leaveSignedIn.
 */
package com.melbezo.mobile.acclerater.v

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import androidx.core.graphics.toColorInt
import androidx.lifecycle.ViewModelProvider
import app.event.UserLoginLogoutEvent
import app.event.UserRegisterSuccessEvent
import app.event.UserResetPwdSuccessEvent
import app.ui.binding.ActivityQuickLoginBinding
import app.ui.binding.LoginBinding
import base.BaseActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.RegisterInputBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ThirdPartyLoginUtils
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.LoginViewModel
import com.vk.id.onetap.xml.OneTapBottomSheet
import filter.EmojiInputFilter
import filter.WhitespaceInputFilter
import logging.AppLogger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import watcher.SimpleTextWatcher

/**
 * Sign-in page: the quick choice (Google, VK, or email/phone with password); the password form
 * (LoginBinding) replaces the choice when "sign in with email" is tapped. A successful login,
 * sign-up or reset closes it.
 */
class QuickLoginActivity : BaseActivity<ActivityQuickLoginBinding, LoginViewModel>() {

    override val viewModel: LoginViewModel by lazy { ViewModelProvider(this)[LoginViewModel::class.java] }

    override val binding: ActivityQuickLoginBinding by lazy { ActivityQuickLoginBinding.inflate(layoutInflater) }

    /**
     * Inflated once and kept, so the form keeps its typed text when the choice page is shown in
     * between.
     */
    private val loginBinding: LoginBinding by lazy { LoginBinding.inflate(layoutInflater) }

    /**
     * Decides whether Back closes the form or the page.
     */
    private var showingPasswordForm = false

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.colorFF17171B).init()
    }

    override fun initViews() {
        super.initViews()
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        // Both roots get the status bar padding, because either one may be the content view.
        binding.contentLayout.setPadding(0, statusBarHeight, 0, 0)
        loginBinding.contentLyt.setPadding(0, statusBarHeight, 0, 0)

        binding.closeButton.singleClick { finish() }
        binding.messageEmailLoginText.singleClick { showPasswordForm(true) }
        binding.loginByGoogleButtonLayout.singleClick { loginWithGoogle() }
        // Each layout has its own Google and VK buttons and its own VK sheet, so each pair is
        // wired separately.
        loginBinding.googleLoginBtn.singleClick { loginWithGoogle() }
        binding.loginByVkButtonLayout.singleClick { binding.vkidBottomSheet.show() }
        loginBinding.vkLoginBtn.singleClick { loginBinding.vkBottomSheet.show() }
        setVkCallbacks(binding.vkidBottomSheet)
        setVkCallbacks(loginBinding.vkBottomSheet)
        binding.bottomBar.terms.singleClick {
            JumpTools.openInternalBrowser("https://h5win.vendor.example/agreement-use?lang=en")
        }
        binding.bottomBar.privacyPolicy.singleClick {
            JumpTools.openInternalBrowser("https://www.vendor.example/es/license/agreement-privacy/")
        }

        // Closing the form goes back to the choice page without finishing the activity.
        loginBinding.closeBtn.singleClick { showPasswordForm(false) }
        loginBinding.tabEmailTv.singleClick { viewModel.selectInputType(RegisterInputBean.TYPE_EMAIL) }
        loginBinding.tabPhoneTv.singleClick { viewModel.selectInputType(RegisterInputBean.TYPE_PHONE) }
        // Both fields drop emoji and whitespace as they are typed.
        loginBinding.firstInputLayout.mBinding.inputText.filters = arrayOf(EmojiInputFilter(), WhitespaceInputFilter())
        loginBinding.secondInputLayout.mBinding.inputText.filters = arrayOf(EmojiInputFilter(), WhitespaceInputFilter())
        // Masks the second field as a password.
        loginBinding.secondInputLayout.mInputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        loginBinding.firstInputLayout.mTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The view model receives the text first, then hints and the button are recomputed
                // from the current bean.
                viewModel.setInputText2(loginBinding.firstInputLayout.mInputText)
                refreshHints()
                updateLoginButton()
            }
        }
        // An area code change updates hints only, because the button depends on the two text
        // fields alone.
        loginBinding.firstInputLayout.mAreaCodeWatcher = {
            viewModel.setAreaCode2(it)
            refreshHints()
        }
        loginBinding.secondInputLayout.mTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                viewModel.setPassword2(loginBinding.secondInputLayout.mInputText)
                refreshHints()
                updateLoginButton()
            }
        }
        loginBinding.loginBtn.singleClick {
            // Hides the keyboard before submitting, so the loading state and any error hints are
            // not covered.
            KeyboardUtils.hideSoftInput(this@QuickLoginActivity)
            viewModel.submitLogin()
        }
        loginBinding.signUpBtn.singleClick { ActivityUtils.startActivity(RegisterActivity::class.java) }
        loginBinding.forgotPasswordLyt.singleClick {
            // Reset reuses RegisterActivity; the isResetPwd flag selects that mode.
            ActivityUtils.startActivity(Bundle().apply { putBoolean("isResetPwd", true) }, RegisterActivity::class.java)
        }
        // Both fields start empty, so the button starts disabled.
        updateLoginButton()
    }

    override fun observeData() {
        super.observeData()
        // Each change of input type reapplies the whole bean to the form.
        viewModel.registerInput.observe(this) { showInput(it) }
        // Failed attempts carry their messages in the bean; each count change redraws them.
        viewModel.loginFailCount.observe(this) { refreshHints() }
        viewModel.loginLoading.observe(this) {
            // While loading, the login button is replaced by its busy twin, so it cannot be tapped
            // again.
            loginBinding.loginIngBtn.setVisibleOrGone(it)
            loginBinding.loginBtn.setVisibleOrGone(!it)
        }
    }

    override fun onDestroy() {
        // Watchers are detached before the views go away.
        loginBinding.firstInputLayout.removeTextWatcher()
        loginBinding.secondInputLayout.removeTextWatcher()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back leaves the form first; only the choice page passes Back to the system.
        if (showingPasswordForm) showPasswordForm(false) else super.onBackPressed()
    }

    private fun showPasswordForm(show: Boolean) {
        showingPasswordForm = show
        // Swapping content views keeps both bindings alive, so listeners set in initViews stay in
        // place.
        setContentView(if (show) loginBinding.root else binding.root)
    }

    private fun loginWithGoogle() {
        // The credential manager is set up before each sign-in. The loading dialog shown next is
        // closed on both success and failure.
        ThirdPartyLoginUtils.getInstance().initCredentialManager(this)
        AdNavigator.showLoadingNoMsgDialog()
        ThirdPartyLoginUtils.getInstance().signInWithGoogle(this, object : ThirdPartyLoginUtils.LoginCallback {
            override fun onSuccess(idToken: String) {
                AdNavigator.dismissLoadingDialog()
                viewModel.loginByGoogle(idToken)
            }

            override fun onFailure(error: String) {
                AdNavigator.dismissLoadingDialog()
                // A failed Google sign-in is only reported to analytics; the user stays on this
                // page.
                AnalyticsTracker.reportClickEvent("login_failed", mapOf("logFailedreason" to error, "method" to "google"))
            }
        })
    }

    private fun setVkCallbacks(sheet: OneTapBottomSheet) {
        sheet.setCallbacks(
            onAuth = { _, token -> viewModel.loginByVk(token.token) },
            onFail = { _, fail ->
                AppLogger.log("vk 认证失败 fail:" + fail.description)
                AnalyticsTracker.reportClickEvent("login_failed", mapOf("logFailedreason" to fail.description, "method" to "vk"))
            }
        )
    }

    private fun showInput(bean: RegisterInputBean) {
        val email = bean.type == RegisterInputBean.TYPE_EMAIL
        // The chosen tab gets the darker fill and white text; the other gets the lighter fill and
        // grey text.
        ViewStyleHelper.setShapeBackground(this, loginBinding.tabEmailTv, colorFill = (if (email) "#99000000" else "#33000000").toColorInt(), radiusCorner = 18f)
        ViewStyleHelper.setShapeBackground(this, loginBinding.tabPhoneTv, colorFill = (if (email) "#33000000" else "#99000000").toColorInt(), radiusCorner = 18f)
        loginBinding.tabEmailTv.setTextColor((if (email) "#FFFFFF" else "#ff89898a").toColorInt())
        loginBinding.tabPhoneTv.setTextColor((if (email) "#ff89898a" else "#FFFFFF").toColorInt())
        // The area code picker is shown only for phone input.
        loginBinding.firstInputLayout.mInputExtraAreaCode = !email
        loginBinding.firstInputLayout.mInputType = if (email) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE
        // Null fields become empty strings, so the inputs never show "null".
        loginBinding.firstInputLayout.mAreaCode = bean.areaCode.orEmpty()
        loginBinding.firstInputLayout.mInputText = bean.inputText.orEmpty()
        loginBinding.secondInputLayout.mInputText = bean.password.orEmpty()
        refreshHints()
    }

    private fun refreshHints() {
        val bean = viewModel.registerInput.value ?: return
        val first = loginBinding.firstInputLayout
        val second = loginBinding.secondInputLayout
        // An error message replaces the placeholder. For example, errorMsg null on the email tab
        // shows the email hint in the normal color, while a non-null errorMsg shows that message
        // in the error color.
        first.mInputHint = bean.errorMsg ?: AppServiceManager.getStringRes(
            if (bean.type == RegisterInputBean.TYPE_EMAIL) R.string.email else R.string.phone_number
        )
        first.mInputHintColor = hintColor(bean.errorMsg)
        second.mInputHint = bean.errorMsg2 ?: AppServiceManager.getStringRes(R.string.password)
        second.mInputHintColor = hintColor(bean.errorMsg2)
    }

    /**
     * An empty string counts as no error, just as null does.
     */
    private fun hintColor(error: String?) = ColorStateList.valueOf(
        ColorUtils.getColor(if (error.isNullOrEmpty()) R.color.colorInputHint else R.color.colorInputErrorHint)
    )

    private fun updateLoginButton() {
        // Ready only when both fields are non-empty. For example, an email with an empty password
        // keeps the button disabled and semi-transparent.
        val ready = loginBinding.firstInputLayout.mInputText.isNotEmpty() && loginBinding.secondInputLayout.mInputText.isNotEmpty()
        loginBinding.loginBtn.isEnabled = ready
        loginBinding.loginBtn.isClickable = ready
        ViewStyleHelper.setShapeBackground(
            this, loginBinding.loginBtn, colorFill = (if (ready) "#FF4650F0" else "#804650F0").toColorInt(), radiusCorner = 27.5f
        )
        loginBinding.loginBtn.setTextColor((if (ready) "#FFFFFF" else "#8089898A").toColorInt())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserLoginLogoutEvent(event: UserLoginLogoutEvent) {
        // Only successful login events close the page; logouts and failures are ignored.
        if (event.isSuccess && event.eventType == UserLoginLogoutEvent.LoginEventType.Login) {
            leaveSignedIn()
        }
    }

    /** A sign-up or password reset finished on the pages opened from here: the user is signed in. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserRegisterSuccessEvent(event: UserRegisterSuccessEvent) {
        leaveSignedIn()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserResetPwdSuccessEvent(event: UserResetPwdSuccessEvent) {
        leaveSignedIn()
    }

    /** Opened as the first page (from the splash), the sign-in page hands over to the main screen. */
    private fun leaveSignedIn() {
        // When nothing lies beneath this page in the task, the main screen is started first, so
        // finishing does not leave the app with no screen. The main screen is named by its
        // class-name string.
        if (isTaskRoot) startActivity(Intent().setClassName(this, MAIN_SCREEN))
        finish()
    }

    private companion object {
        const val MAIN_SCREEN = "com.melbezo.mobile.acclerater.v.MainActivity"
    }
}
