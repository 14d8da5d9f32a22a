/*
 * Centered XPopup dialog that shows the importing layout and moves its progress bar through
 * updateProgress. Its width is capped at the shared PopupSizes.maxWidth.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.widget.ProgressBar
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.CenterPopupView

class ImportingPopup(context: Context?): CenterPopupView(context!!)
{
    var progressbar: ProgressBar ?=null
    override fun getImplLayoutId(): Int
    {
        return R.layout.dialog_importing_popup
    }
    /**
     * progressbar stays null until onCreate runs, and updateProgress does nothing before then.
     */
    override fun onCreate()
    {
        progressbar = findViewById(R.id.progressbar)
    }
    public fun updateProgress(progress:Int)
    {
        progressbar?.setProgress(progress)
    }
    override fun getMaxWidth(): Int
    {
        return PopupSizes.maxWidth
    }
}
