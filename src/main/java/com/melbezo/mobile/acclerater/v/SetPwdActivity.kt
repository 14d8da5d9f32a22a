/*
 * A password-entry screen that finishes either a registration or a password reset. Launch extras
 * pass a RegisterResultParamsBean to RegisterViewModel and choose the submit button's label. Each
 * edit sends the password to the view model and enables the button or greys it out. Tapping submit
 * hides the keyboard and calls viewModel.submit(). The screen closes on the close button or when
 * EventBus delivers a register-success or reset-success event, and view-model error messages take
 * the input's hint slot until an empty message restores the default hint.
 */
package com.melbezo.mobile.acclerater.v

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.KeyboardUtils
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.RegisterResultParamsBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.vm.RegisterViewModel
import base.BaseActivity
import app.ui.binding.InputLayoutRightIconBinding
import app.ui.binding.SetPwdBinding
import org.greenrobot.eventbus.ThreadMode
import app.event.UserRegisterSuccessEvent
import app.event.UserResetPwdSuccessEvent
import watcher.SimpleTextWatcher
import filter.EmojiInputFilter
import filter.PasswordInputFilter
import filter.WhitespaceInputFilter
import org.greenrobot.eventbus.Subscribe
import com.blankj.utilcode.util.ColorUtils

class SetPwdActivity : BaseActivity<SetPwdBinding, RegisterViewModel>() {

    override val viewModel by lazy {
        ViewModelProvider(this)[RegisterViewModel::class.java]
    }

    override val binding by lazy {
        SetPwdBinding.inflate(layoutInflater)
    }

    override fun enableEventBus() = true

    override fun initView() {
        super.initView()
        // Pads the content by the status bar height so it starts below the status bar.
        binding.contentLayout.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
        binding.pwdInputLyt.apply {
            mBinding.inputText.apply {
                // Android applies these filters in array order on each edit, so emoji and
                // whitespace are removed before PasswordInputFilter sees the text.
                filters = arrayOf(
                    EmojiInputFilter(),
                    WhitespaceInputFilter(),
                    PasswordInputFilter()
                )
            }
            // The closed-eye icon matches the hidden password at start; the click listener hands
            // the toggle to AppServiceManager.
            rightView = InputLayoutRightIconBinding.inflate(layoutInflater).apply {
                icon.setImageResource(R.drawable.icon_eye_close)
            }.root
            mRightViewOnClickListener = View.OnClickListener {
                AppServiceManager.togglePasswordVisibility(binding.pwdInputLyt, layoutInflater)
            }
        }

        binding.closeBtn.singleClick {
            finish()
        }
        binding.registerBtn.singleClick {
            KeyboardUtils.hideSoftInput(this)
            viewModel.submit()
        }
        binding.pwdInputLyt.apply {
            mTextWatcher = object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    // Reads the field itself rather than s, so the view model and button always
                    // reflect the full current text.
                    val pwdStr = binding.pwdInputLyt.mBinding.inputText.text.toString()
                    viewModel.setPassword(pwdStr)
                    pwdStr.refreshConfirmButton()
                }
            }
        }
        "".refreshConfirmButton()
    }

    /**
     * ThreadMode.MAIN keeps finish() on the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserRegisterSuccessEvent(event: UserRegisterSuccessEvent) {
        finish()
    }

    /**
     * A successful reset closes the screen the same way as a successful registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedUserResetPwdSuccessEvent(event: UserResetPwdSuccessEvent) {
        finish()
    }

    // 更新确认按钮状态
    private fun String?.refreshConfirmButton() {
        // Null or empty text disables the button. For example, "a" gives the opaque fill #FF4650F0
        // and white text, while "" gives the same blue at alpha 0x80 with grey text. The 27.5
        // corner radius is the same in both states, so only colour and clickability change.
        if (!isNullOrEmpty()) {
            binding.registerBtn.apply {
                isClickable = true
                isEnabled = true
                ViewStyleHelper.setShapeBackground(
                    this@SetPwdActivity,
                    this,
                    colorFill = Color.parseColor("#FF4650F0"),
                    radiusCorner = 27.5f
                )
                setTextColor(Color.parseColor("#FFFFFF"))
            }
        } else {
            binding.registerBtn.apply {
                isClickable = false
                isEnabled = false
                ViewStyleHelper.setShapeBackground(
                    this@SetPwdActivity,
                    this,
                    colorFill = Color.parseColor("#804650F0"),
                    radiusCorner = 27.5f
                )
                setTextColor(Color.parseColor("#8089898A"))
            }
        }
    }

    override fun initData() {
        super.initData()
        // With no extras or no bean, the view model gets no register params and the button keeps
        // its layout text.
        intent.extras?.apply {
            getParcelable<RegisterResultParamsBean>("register_result_params")?.let {
                viewModel.setRegisterParams(it)
                // isResetPwd selects the change-password label; otherwise the button reads as
                // register.
                if (it.isResetPwd){
                    binding.registerBtn.text=AppServiceManager.getStringRes(R.string.change_pwd)
                }else{
                    binding.registerBtn.text=AppServiceManager.getStringRes(R.string.register)
                }
            }
        }
    }

    override fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(isDarkFont())
            .navigationBarDarkIcon(isDarkNavigationBar())
            .statusBarColor(R.color.colorFF17171B)
            .init()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.errorMessage.observe(this) {
            // A non-empty message replaces the hint and turns it the error colour. Null or empty
            // resets both the colour and the default password hint.
            if (!it.isNullOrEmpty()) {
                binding.pwdInputLyt.mInputHint = it
                binding.pwdInputLyt.mInputHintColor =
                    ColorStateList.valueOf(ColorUtils.getColor(R.color.colorInputErrorHint))
            } else {
                binding.pwdInputLyt.mInputHintColor =
                    ColorStateList.valueOf(ColorUtils.getColor(R.color.colorInputHint))
                binding.pwdInputLyt.mInputHint=AppServiceManager.getStringRes(R.string.password)
            }
        }
    }
}
