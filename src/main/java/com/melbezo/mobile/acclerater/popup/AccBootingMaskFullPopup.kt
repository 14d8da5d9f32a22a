/*
 * Defines a full-screen popup whose whole content comes from its mask layout; it adds nothing
 * beyond supplying that layout id.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.content.Context
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.impl.FullScreenPopupView

@SuppressLint("ViewConstructor")
class AccBootingMaskFullPopup(context: Context) : FullScreenPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.view_acc_booting_mask_full_pop
    }
}
