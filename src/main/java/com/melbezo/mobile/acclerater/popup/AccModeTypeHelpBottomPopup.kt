/*
 * A bottom sheet that shows help about acceleration mode types and closes from a single confirm
 * button. Its height is derived from the screen height minus fixed and system-bar space. Opening
 * it reports an analytics click event.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.gyf.immersionbar.ImmersionBar
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView
import com.blankj.utilcode.util.ScreenUtils


@SuppressLint("ViewConstructor")
class AccModeTypeHelpBottomPopup(context: Context) : BottomPopupView(context) {
    /**
     * Computed once, on first use. It is the screen height minus a 44dp band, the status bar and
     * the navigation bar. For example, a 2400px screen at density 3 with a 75px status bar and a
     * 126px navigation bar gives 2400 - 132 - 75 - 126 = 2067.
     */
    private val maxHeightLazy = lazy {
        ScreenUtils.getScreenHeight() - (App.getAppContext().resources.displayMetrics.density * 44 + 0.5f).toInt() -
                ImmersionBar.getStatusBarHeight(context) - ImmersionBar.getNavigationBarHeight(context)
    }
    private fun getMMaxHeight() = maxHeightLazy.value
    override fun getImplLayoutId(): Int {
        return R.layout.view_acc_mode_type_bottom_pop
    }

    /**
     * The sheet sits 100dp below the cap. At density 3 that is 300px, so the example above gives
     * 2067 - 300 = 1767.
     */
    override fun getPopupHeight(): Int {
        return  getMMaxHeight() - (App.getAppContext().resources.displayMetrics.density * 100 + 0.5f).toInt()
    }
    override fun getMaxHeight(): Int {
        return getMMaxHeight()
    }
    override fun onCreate() {
        super.onCreate()
        // Pads the content bottom by the navigation bar inset and consumes the insets, so child
        // views get none.
        ViewCompat.setOnApplyWindowInsetsListener(getPopupImplView(), BottomPaddingInsetsListener(WindowInsetsCompat.Type.navigationBars(),true))
        findViewById<View>(R.id.sureBtnT).singleClick { dismiss() }
        // Sent every time onCreate runs, that is, each time the content is built.
        AnalyticsTracker.reportClickEvent("other_server_boost_mode_guide")
    }
}
