/*
 * A text view that always reports itself as selected. TextView runs a marquee only while the view
 * is selected or focused, so this lets the marquee scroll without needing focus.
 */
package com.qy.target.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 描述: 跑马灯.
 */

public class RollTextView extends AppCompatTextView {

    public RollTextView(Context context) {
        super(context);
    }

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSelected() {
        return true;
    }
}
