/*
 * Wraps one ConstraintSet for a single layout. beginWithAnim copies the layout's current
 * constraints into the set, each builder method edits the set and returns this for chaining, and
 * commit applies the set, with an animated transition if beginWithAnim was called. Every connect
 * targets the parent's matching edge.
 */
package com.qy.log.recorder

import android.transition.TransitionManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * ConstraintLayout约束的链式设置（基于ConstraintSet，commit时应用到布局）
 */
internal class QyConstraintUtil(private val constraintLayout: ConstraintLayout) {

    private val constraintSet = ConstraintSet()

    private var isAnim = false

    /**
     * 开始设置（应用时带过渡动画）
     */
    fun beginWithAnim(): QyConstraintUtil {
        isAnim = true
        // The copy is made here, so edits must come after beginWithAnim; calling it again replaces
        // the set and discards earlier edits.
        constraintSet.clone(constraintLayout)
        return this
    }

    fun clear(viewId: Int): QyConstraintUtil {
        // Drops all of the view's constraints in the set, so call it before connecting new ones.
        constraintSet.clear(viewId)
        return this
    }

    fun Top_toTopOf(viewId: Int): QyConstraintUtil {
        constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        return this
    }

    fun Bottom_toBottomOf(viewId: Int): QyConstraintUtil {
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        return this
    }

    fun Left_toLeftOf(viewId: Int): QyConstraintUtil {
        constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        return this
    }

    fun Right_toRightOf(viewId: Int): QyConstraintUtil {
        constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        return this
    }

    fun setWidth(viewId: Int, width: Int): QyConstraintUtil {
        // Takes a size in px or a ConstraintSet constant such as MATCH_CONSTRAINT (0) or
        // WRAP_CONTENT.
        constraintSet.constrainWidth(viewId, width)
        return this
    }

    fun setHeight(viewId: Int, height: Int): QyConstraintUtil {
        constraintSet.constrainHeight(viewId, height)
        return this
    }

    fun commit() {
        if (isAnim) {
            TransitionManager.beginDelayedTransition(constraintLayout)
        }
        constraintSet.applyTo(constraintLayout)
    }
}
