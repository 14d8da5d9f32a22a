/*
 * A Button that, unless rippleEnabled is false in XML, replaces its background with a
 * RippleDrawable in maskColor that keeps the old background as its content.
 */
package com.cy.necessaryview.rippleview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.melbezo.mobile.acclerater.R;

public class ClickButton extends Button {

    public ClickButton(Context context) {
        this(context, null);
    }

    public ClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickButton);

        // Without a maskColor attribute this is black at alpha 0x66.
        int maskColor = a.getColor(R.styleable.ClickButton_maskColor, 0x66000000);
        boolean rippleEnabled = a.getBoolean(R.styleable.ClickButton_rippleEnabled, true);
        // Both values are already in locals, so the array can be recycled before the background is
        // built.
        a.recycle();
        if (rippleEnabled) {
            Drawable drawable = getBackground();
            // No mask layer is given, and any old background stays drawn beneath the ripple.
            setBackground(new RippleDrawable(ColorStateList.valueOf(maskColor), drawable, null));
        }
    }
}
