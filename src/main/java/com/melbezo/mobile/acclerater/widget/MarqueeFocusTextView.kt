/*
 * A TextView that always reports itself as selected, so a marquee ellipsize keeps scrolling even
 * when the view has no focus and was never selected.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class MarqueeFocusTextView : AppCompatTextView {

    /**
     * @return 返回 true
     */
    override fun isSelected(): Boolean {
        return true
    }

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context!!, attrs, defStyleAttr)

}
