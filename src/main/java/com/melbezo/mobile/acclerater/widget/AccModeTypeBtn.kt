package com.melbezo.mobile.acclerater.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick

/**
 * 加速模式选择按钮
 */
class AccModeTypeBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 最大宽度 */
    var maxWidth: Int = Int.MAX_VALUE
        set(value) {
            // Equal values are ignored so that setting the same width does not trigger another
            // layout pass.
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    private var callback: OnAccModeTypeCallback? = null

    /** 是否当前为左边的选择 */
    var isCurLeftType: Boolean = true
        set(value) {
            // The indicator animates only on a real change. Setting the current side again starts
            // no animation and sends no onTypeChanged.
            if (field != value) {
                field = value
                updateIndicator()
            }
        }
    private var leftTextWidth: Int = 0
    private var rightTextWidth: Int = 0

    private var needCallback: Boolean = false
    private var isAsync: Boolean = false

    private var container: ViewGroup? = null
    private var focusView: View? = null
    private var leftText: TextView? = null
    private var rightText: TextView? = null

    init {
        container =
            LayoutInflater.from(context).inflate(R.layout.layout_acc_mode_type, this, true) as ViewGroup
        focusView = container!!.findViewById(R.id.typeFocusRy)
        // A tap on the side already selected does nothing. Without a callback, the switch happens
        // at once and is reported as synchronous.
        leftText = container!!.findViewById<TextView>(R.id.typeLeftT).apply {
            singleClick {
                if (isCurLeftType) {
                    return@singleClick
                }

                if (callback == null) {
                    isAsync = false
                    applyLeftType(true)
                    return@singleClick
                }

                // If tryChangeType returns true, the switch is applied right away. Otherwise the
                // switch waits until the callback calls the continuation, and that change is
                // reported with isAsync set to true.
                val isAllow = callback!!.tryChangeType(true) {
                    isAsync = true
                    applyLeftType(true)
                }

                if (isAllow) {
                    isAsync = false
                    applyLeftType(true)
                }
            }
        }

        rightText = container!!.findViewById<TextView>(R.id.typeRightT).apply {
            singleClick {
                if (!isCurLeftType) {
                    return@singleClick
                }

                if (callback == null) {
                    isAsync = false
                    applyLeftType(false)
                    return@singleClick
                }

                val isAllow = callback!!.tryChangeType(false) {
                    isAsync = true
                    applyLeftType(false)
                }

                if (isAllow) {
                    isAsync = false
                    applyLeftType(false)
                }
            }
        }
    }

    /**
     * needCallback is set before the side changes, because that change starts the animation whose
     * end fires onTypeChanged.
     */
    private fun applyLeftType(keepLeft: Boolean) {
        needCallback = true
        isCurLeftType = keepLeft
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun updateIndicator() {
        ViewStyleHelper.setSize(
            context,
            focusView,
            (if (isCurLeftType) {
                leftTextWidth
            } else {
                rightTextWidth
            }).toFloat() + (App.instance.resources.displayMetrics.density * 20F + 0.5).toInt(),
            null,
            false
        )

        // The right-side offset is the left text's width plus the same padding. Moving left
        // animates from this offset to 0, and moving right animates from 0 to this offset.
        val toValue = (leftTextWidth + (App.instance.resources.displayMetrics.density * 20F + 0.5).toInt()).toFloat()
        ObjectAnimator.ofFloat(
            focusView,
            "translationX",
            if (isCurLeftType) {
                toValue
            } else {
                0F
            },
            if (isCurLeftType) {
                0F
            } else {
                toValue
            }
        )
            .setDuration(300)
            .apply {
                addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        leftText?.setTextColor(
                            Color.parseColor(
                                if (isCurLeftType) {
                                    "#FFFFFFFF"
                                } else {
                                    "#FFB7B8C9"
                                }
                            )
                        )

                        rightText?.setTextColor(
                            Color.parseColor(
                                if (isCurLeftType) {
                                    "#FFB7B8C9"
                                } else {
                                    "#FFFFFFFF"
                                }
                            )
                        )

                        // onTypeChanged fires only for changes made by a tap. Layout-driven runs
                        // clear needCallback first. The flag is reset after every animation.
                        callback?.let {
                            if (needCallback) {
                                it.onTypeChanged(isCurLeftType, isAsync)
                            }
                        }
                        needCallback = false
                    }
                })
            }
            .start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wWidth = MeasureSpec.getSize(widthMeasureSpec)
        val wMax = maxWidth
        // The width is capped at maxWidth with AT_MOST only when the parent offers more. Otherwise
        // the parent's spec is passed through unchanged.
        super.onMeasure(
            if (wMax < wWidth) {
                MeasureSpec.makeMeasureSpec(wMax, MeasureSpec.AT_MOST)
            } else {
                widthMeasureSpec
            },
            heightMeasureSpec
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The text widths are read in a posted block, after the children are laid out. Each post
        // runs updateIndicator on its own, so a resize redraws the indicator twice and never
        // reports a type change.
        leftText?.post {
            leftTextWidth = leftText?.width ?: 0
            needCallback = false
            isAsync = false
            updateIndicator()
        }

        rightText?.post {
            rightTextWidth = rightText?.width ?: 0
            needCallback = false
            isAsync = false
            updateIndicator()
        }
    }

    fun setAccModeTypeCallBack(callback: OnAccModeTypeCallback) {
        this.callback = callback
    }

    interface OnAccModeTypeCallback {

        /**
         * 回调类型改变
         * @param isCurToLeftType 当前切换至 左侧模式
         * @param isAsyncCallback 是否为异步回调
         */
        fun onTypeChanged(isCurToLeftType: Boolean, isAsyncCallback: Boolean)

        /**
         * 尝试切换模式
         * @param isNeedToLeftType 是否希望尝试切换至左侧模式
         * @param continueChangeCallback 异步回调中调用，以继续切换类型
         * @return 是否允许继续操作
         */
        fun tryChangeType(
            isNeedToLeftType: Boolean,
            continueChangeCallback: (() -> Unit)?
        ): Boolean
    }
}
