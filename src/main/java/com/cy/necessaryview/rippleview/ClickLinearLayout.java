/*
 * A LinearLayout that, unless rippleEnabled is false in XML, puts a RippleDrawable tinted with
 * maskColor over its existing background.
 */
package com.cy.necessaryview.rippleview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melbezo.mobile.acclerater.R;

public class ClickLinearLayout extends LinearLayout {

    public ClickLinearLayout(Context context) {
        this(context, null);
    }

    public ClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickLinearLayout);

        // Defaults to black at alpha 0x66 when the layout sets no maskColor.
        int maskColor = a.getColor(R.styleable.ClickLinearLayout_maskColor, 0x66000000);
        boolean rippleEnabled = a.getBoolean(R.styleable.ClickLinearLayout_rippleEnabled, true);
        // Safe to recycle here because both attributes are already copied into locals.
        a.recycle();
        if (rippleEnabled) {
            Drawable drawable = getBackground();
            // The previous background, possibly null, becomes the content layer, and no mask layer
            // is given.
            setBackground(new RippleDrawable(ColorStateList.valueOf(maskColor), drawable, null));
        }
    }
}
