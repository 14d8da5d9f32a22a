/*
 * Bottom popup with a single button that closes it, showing a hint about VPN authorization. Its
 * content view gets padding for the navigation bar.
 */
package com.melbezo.mobile.acclerater.popup

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView

class VpnAuthHintBottomPopup(context: Context) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_vpn_auth_hint

    override fun onCreate() {
        super.onCreate()
        // The listener consumes the navigation bar insets, so child views of the content view
        // don't receive them.
        ViewCompat.setOnApplyWindowInsetsListener(getPopupImplView(), VpnAuthInsetsListener(WindowInsetsCompat.Type.navigationBars(), true))
        findViewById<View>(R.id.sureBtnT).singleClick {
            dismiss()
        }
    }
}
