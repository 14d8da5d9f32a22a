/*
 * Wraps an inflated text-input layout in a FrameLayout and exposes styling, input mode and text as
 * properties whose setters push each value onto the bound child views. Styled XML attributes are
 * read in init and routed through those same setters, which also forces the lazy binding to
 * inflate before its root is added. A boolean switches between a plain field and a number field
 * with an area-code prefix, and mInputText reads or writes whichever one is active.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.binding.TextInputBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone

class LagoTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated on first access with no parent; the first setter call in init triggers it, and init
     * attaches the root at the end.
     */
    val mBinding: TextInputBinding by lazy {
        TextInputBinding.inflate(LayoutInflater.from(context), null, false)
    }
    private var lastInputText: String = ""

    var mInputHint: String? = null
        set(value) {
            field = value
            mBinding.inputLyt.hint = value
            mBinding.areaHintText.text = value
        }

    /**
     * This default is overwritten in init by the styled attribute, and kept when the
     * attribute is absent.
     */
    var mInputHintColor: ColorStateList? = ContextCompat.getColorStateList(context, R.color.color_list_input)
        set(value) {
            field = value
            mBinding.inputLyt.setHintTextColor(value)
            mBinding.inputLyt.defaultHintTextColor = value
            mBinding.areaHintText.setTextColor(value)
        }

    /**
     * Kotlin initializers bypass setters, so this default reaches the fields only because init
     * assigns the property again.
     */
    var mInputTextColor: Int = ContextCompat.getColor(context, R.color.white)
        set(value) {
            field = value
            mBinding.inputText.setTextColor(value)
            mBinding.numberInputEdit.setTextColor(value)
            mBinding.areaCodeText.setTextColor(value)
        }

    /**
     * TextView.textSize is in scaled pixels, so the init default of 16f means 16sp on all three
     * fields.
     */
    var mInputTextSize: Float = 0f
        set(value) {
            field = value
            mBinding.inputText.textSize = value
            mBinding.numberInputEdit.textSize = value
            mBinding.areaCodeText.textSize = value
        }

    /**
     * Shows exactly one of the two input layouts: true shows the area-code layout and hides the
     * plain one.
     */
    var mInputExtraAreaCode: Boolean = false
        set(value) {
            field = value
            mBinding.areaCodeInputLyt.setVisibleOrGone(value)
            mBinding.inputLyt.setVisibleOrGone(!value)
        }

    var mInputType: Int = 0
        set(value) {
            field = value
            mBinding.inputText.inputType = value
            mBinding.numberInputEdit.inputType = value
        }

    var mImeOptions: Int = 0
        set(value) {
            field = value
            mBinding.inputText.imeOptions = value
            mBinding.numberInputEdit.imeOptions = value
        }


    /**
     * Stored without the plus sign; the setter renders it, e.g. "44" becomes "+44", and calls the
     * watcher on every assignment, including ones from the area-code popup.
     */
    var mAreaCode: String = "1"
        set(value) {
            field = value
            mBinding.areaCodeText.text = "+$value"
            mAreaCodeWatcher?.invoke(value)
        }

    var mAreaCodeWatcher: ((String) -> Unit)? = null

    var rightView: View? = null
        set(value) {
            field = value
            // Clearing first keeps at most one right view; assigning null just empties the
            // container.
            mBinding.rightLayout.removeAllViews()
            value?.let {
                mBinding.rightLayout.addView(it)
            }
        }

    var mRightViewOnClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            // The listener is attached to the container, not to rightView, and receives the
            // clicked view.
            value?.let { listener ->
                mBinding.rightLayout.singleClick { listener.onClick(it) }
            }
        }

    var mTextWatcher: TextWatcher? = null
        set(value) {
            field = value
            // One watcher serves both fields so it fires in either mode; the setter only adds, so
            // a previous watcher stays attached unless removeTextWatcher runs while it is still
            // stored.
            value?.let {
                mBinding.numberInputEdit.addTextChangedListener(it)
                mBinding.inputText.addTextChangedListener(it)
            }
        }

    fun removeTextWatcher() {
        mTextWatcher?.let {
            mBinding.numberInputEdit.removeTextChangedListener(it)
            mBinding.inputText.removeTextChangedListener(it)
        }
    }

    var mInputText: String
        get() = if (!mInputExtraAreaCode) {
            mBinding.inputText.text.toString()
        } else {
            mBinding.numberInputEdit.text.toString()
        }
        set(value) {
            // Skipping equal text avoids a setText that would fire the text watchers again and
            // move the cursor.
            if (mInputText == value) return
            lastInputText = value
            if (!mInputExtraAreaCode) {
                mBinding.inputText.setText(value)
                if (value.isNotEmpty()) {
                    try {
                        // Places the cursor after the text; the index can exceed the stored length
                        // when an input filter shortens the value, which setSelection rejects with
                        // an exception.
                        mBinding.inputText.setSelection(value.length)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                mBinding.numberInputEdit.setText(value)
                if (value.isNotEmpty()) {
                    try {
                        mBinding.numberInputEdit.setSelection(value.length)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    init {
        val attribute = context.obtainStyledAttributes(attrs, R.styleable.LagoTextInputLayout)
        try {
            mInputHint = attribute.getString(R.styleable.LagoTextInputLayout_inputHint)
            mInputHintColor = attribute.getColorStateList(R.styleable.LagoTextInputLayout_inputHintColor) ?: mInputHintColor
            mInputTextColor = attribute.getColor(R.styleable.LagoTextInputLayout_inputTextColor, ContextCompat.getColor(context, R.color.white))
            mInputTextSize = attribute.getFloat(R.styleable.LagoTextInputLayout_inputTextSize, 16f)
            // Only applied when present, so the layout's own input type survives otherwise; ime
            // options, by contrast, are always assigned and default to 0.
            if (attribute.hasValue(R.styleable.LagoTextInputLayout_inputType)) mInputType = attribute.getInt(R.styleable.LagoTextInputLayout_inputType, 0)
            mImeOptions = attribute.getInt(R.styleable.LagoTextInputLayout_inputImeOptions, 0)
            mInputExtraAreaCode = attribute.getBoolean(R.styleable.LagoTextInputLayout_inputExtraAreaCode, false)
        } finally {
            attribute.recycle()
        }
        // The mAreaCode initializer does not run its setter, so the initial "+1" label is written
        // here directly.
        mBinding.areaCodeText.text = "+${mAreaCode}"
        mBinding.areaCodeLayout.singleClick {
            AdNavigator.showPhoneAreaCodeBottomPopup(context) { phoneAreaCodeBean ->
                phoneAreaCodeBean?.code?.let {
                    this@LagoTextInputLayout.mAreaCode = it
                }
            }
        }
        addView(mBinding.root)
    }
}
