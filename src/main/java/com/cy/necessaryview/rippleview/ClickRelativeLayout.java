/*
 * A RelativeLayout that, unless rippleEnabled is false in XML, swaps its background for a
 * RippleDrawable in maskColor that still draws the old background.
 */
package com.cy.necessaryview.rippleview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melbezo.mobile.acclerater.R;

public class ClickRelativeLayout extends RelativeLayout {

    public ClickRelativeLayout(Context context) {
        this(context, null);
    }

    public ClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickRelativeLayout);

        // An unset maskColor gives black at alpha 0x66.
        int maskColor = a.getColor(R.styleable.ClickRelativeLayout_maskColor, 0x66000000);
        boolean rippleEnabled = a.getBoolean(R.styleable.ClickRelativeLayout_rippleEnabled, true);
        // Recycled before use of the values, which are already held in locals.
        a.recycle();
        if (rippleEnabled) {
            // Read after super so that a background set in XML is kept as the ripple's content.
            Drawable drawable = getBackground();
            setBackground(new RippleDrawable(ColorStateList.valueOf(maskColor), drawable, null));
        }
    }
}
