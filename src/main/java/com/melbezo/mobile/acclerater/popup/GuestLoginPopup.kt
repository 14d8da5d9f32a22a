/*
 * A bottom sheet offering two ways to sign in. Tapping the login button starts the full login flow
 * and closes the sheet. Tapping the content area attempts a guest login and closes the sheet only
 * if that succeeds. A margin insets listener keeps the content above the navigation bar.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.ui.binding.GuestLoginBinding
import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView
import com.blankj.utilcode.util.ScreenUtils


class GuestLoginPopup(private val activity: Activity) : BottomPopupView(activity) {

    override fun onCreate() {
        super.onCreate()

        val binding = GuestLoginBinding.bind(getPopupImplView())
        // BottomMarginInsetsListener casts its view, so contentLayout must be a LinearLayout with
        // margin layout params.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.contentLayout,
            BottomMarginInsetsListener(WindowInsetsCompat.Type.navigationBars(), true)
        )
        binding.closeButton.singleClick {
            dismiss()
        }
        binding.loginButton.singleClick {
            // The sheet is dismissed right after the login prompt starts, without waiting for its
            // outcome.
            UserManager.promptLogin(activity)
            dismiss()
        }
        binding.contentLayout.singleClick {
            // If guest login fails, the sheet stays open and the user can tap again.
            UserManager.guestLogin { isLoginOk ->
                if (isLoginOk) {
                    dismiss()
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_guest_login
    }

    /**
     * Uses the same formula as the help sheet: screen height minus 44dp, the status bar and the
     * navigation bar. It is recomputed on every call rather than cached.
     */
    override fun getMaxHeight(): Int {
        return ScreenUtils.getScreenHeight() - (App.getAppContext().resources.displayMetrics.density * 44 + 0.5f).toInt() -
                ImmersionBar.getStatusBarHeight(context) - ImmersionBar.getNavigationBarHeight(context)
    }

}
