/*
 * A FrameLayout that keeps the click ripple of its parent class and resizes itself to a fixed
 * aspect ratio. The constructor reads aspectRatio and widthBased from XML. onMeasure lets the
 * frame measure normally, then keeps one measured side and sets the other to that side times the
 * ratio.
 */
package com.cy.necessaryview.rectangleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melbezo.mobile.acclerater.R;

import com.cy.necessaryview.rippleview.ClickFrameLayout;

public class RectangleFrameLayout extends ClickFrameLayout {

    /**
     * Multiplier from the kept side to the derived side. The default of 1 gives a square.
     */
    private float aspectRatio = 1;
    /**
     * True keeps the measured width and derives the height; false keeps the height and derives the
     * width.
     */
    private boolean widthBased = true;

    public RectangleFrameLayout(Context context) {
        this(context, null);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleFrameLayout);

        aspectRatio = a.getFloat(R.styleable.RectangleFrameLayout_aspectRatio, 1);
        widthBased = a.getBoolean(R.styleable.RectangleFrameLayout_widthBased, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first because the kept side is taken from its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthBased) {
            int measuredWidth = getMeasuredWidth();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            // Width 300 with ratio 0.5 gives a height of 150; the int cast truncates, so a width
            // of 301 also gives 150.
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredWidth * aspectRatio), MeasureSpec.EXACTLY);
            // Only this frame's own measured size changes here; children keep the sizes from the
            // super pass.
            setMeasuredDimension(MeasureSpec.getSize(baseSpec), MeasureSpec.getSize(derivedSpec));
        } else {
            int measuredHeight = getMeasuredHeight();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredHeight * aspectRatio), MeasureSpec.EXACTLY);
            setMeasuredDimension(MeasureSpec.getSize(derivedSpec), MeasureSpec.getSize(baseSpec));
        }
    }
}
