/*
 * Draws a horizontal, centred row of five star images and turns a tap on one into a 1-based
 * rating. That star and every star before it are marked selected. The rating is kept in
 * selectedStar and announced through onStarSelected, and the changeable flag decides whether a
 * rating can still change after the first one.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R

class StarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var changeable = true // 是否可修改已选择
    /**
     * Stays 0 until the first accepted tap, then holds a value from 1 to 5.
     */
    var selectedStar: Int = 0
        private set
    /**
     * Called only when the rating actually changes, with the new 1-based count.
     */
    var onStarSelected: (Int) -> Unit = {}

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        repeat(5) { index ->
            ImageView(context).apply {
                setImageResource(R.drawable.ic_star)
                setOnClickListener { onStarClicked(index) }
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    .apply {
                        // Puts a 16 dp gap before every star but the first, rounded to pixels: at
                        // density 2.75, 2.75 * 16 + 0.5 = 44.5 gives 44 px.
                        marginStart = if (index != 0) (App.instance.resources.displayMetrics.density * 16 + 0.5).toInt() else 0
                    }
                addView(this)
            }
        }
    }

    private fun onStarClicked(pos: Int) {
        val star = pos + 1
        // Tapping the current rating again does nothing, and with changeable false only the first
        // tap is accepted. For example, tapping the third star (pos 2) selects stars 0 to 2 and
        // reports 3.
        if ((changeable || selectedStar == 0) && selectedStar != star) {
            children.forEachIndexed { index, view ->
                view.isSelected = index <= pos
            }
            selectedStar = star
            onStarSelected(selectedStar)
        }
    }
}
