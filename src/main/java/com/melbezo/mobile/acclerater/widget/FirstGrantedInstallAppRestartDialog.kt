/*
 * Bottom popup with one restart button. A click calls stopQyGameAccelerate on the QyAccelerator
 * instance and then relaunches the whole app through AppUtils. The button's bottom margin follows
 * the navigation bar inset through BottomInsetsListener.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.binding.DialogFirstGrantedInstallAppBinding
import com.blankj.utilcode.util.AppUtils
import com.cy.necessaryview.shapeview.RecShapeTextView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.BottomPopupView
import com.renvatec.dravotia.QyAccelerator

@SuppressLint("ViewConstructor")
class FirstGrantedInstallAppRestartDialog(context: Context) : BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        val bind = DialogFirstGrantedInstallAppBinding.bind(this.popupImplView)
        bind.btnRestart.apply {
            // Passing true makes the listener consume the navigation-bar insets after using them,
            // so nothing further down receives them from the button.
            ViewCompat.setOnApplyWindowInsetsListener(
                this, BottomInsetsListener(WindowInsetsCompat.Type.navigationBars(), true)
            )
            setOnClickListener {
                QyAccelerator.getInstance()
                    .stopQyGameAccelerate("FirstGrantedInstallAppRestartDialog")
                // The accelerator is stopped with this dialog's name as the reason before
                // the app is relaunched (process killed).
                AppUtils.relaunchApp(true)
            }
        }
    }

    /**
     * Usable only on a RecShapeTextView whose layout params are MarginLayoutParams; any other view
     * makes the casts in onApplyWindowInsets throw.
     */
    class BottomInsetsListener(
        private val insetsType: Int, private val consume: Boolean
    ) : androidx.core.view.OnApplyWindowInsetsListener {

        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemInsets =
                insets.getInsets(insetsType)

            // 更新 bottom margin
            val view = (v as RecShapeTextView)
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is the inset plus 25dp rounded to pixels; e.g. density 2.75 and a 66px
            // bar give 66 + (68.75 + 0.5).toInt() = 66 + 69 = 135px.
            layoutParams.bottomMargin = systemInsets.bottom + (25 * App.getContext().resources.displayMetrics.density + 0.5).toInt()
            // Reassigning layoutParams requests a new layout, so the new margin takes effect.
            view.layoutParams = layoutParams

            // 根据 consume 参数决定是否消耗这些 insets
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }


    override fun getImplLayoutId() = R.layout.dialog_first_granted_install_app
}
