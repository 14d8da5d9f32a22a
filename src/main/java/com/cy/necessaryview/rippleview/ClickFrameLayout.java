/*
 * A FrameLayout that, unless rippleEnabled is false in XML, wraps its current background in a
 * RippleDrawable tinted with maskColor.
 */
package com.cy.necessaryview.rippleview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melbezo.mobile.acclerater.R;

public class ClickFrameLayout extends FrameLayout {

    public ClickFrameLayout(Context context) {
        this(context, null);
    }

    public ClickFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickFrameLayout);

        // Falls back to black at alpha 0x66 when the attribute is unset.
        int maskColor = a.getColor(R.styleable.ClickFrameLayout_maskColor, 0x66000000);
        boolean rippleEnabled = a.getBoolean(R.styleable.ClickFrameLayout_rippleEnabled, true);
        // Recycled right after reading, since only the local copies are used below.
        a.recycle();
        if (rippleEnabled) {
            // The XML background is already applied by super, so it becomes the ripple's content
            // layer.
            Drawable drawable = getBackground();
            setBackground(new RippleDrawable(ColorStateList.valueOf(maskColor), drawable, null));
        }
    }
}
