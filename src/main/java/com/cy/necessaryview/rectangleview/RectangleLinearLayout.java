/*
 * A LinearLayout with the ripple of ClickLinearLayout that sizes itself to a fixed aspect ratio.
 * The constructor reads the ratio and which side is kept from XML. onMeasure first measures as a
 * normal LinearLayout, then overrides this view's size with the kept side and the kept side times
 * the ratio.
 */
package com.cy.necessaryview.rectangleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melbezo.mobile.acclerater.R;

import com.cy.necessaryview.rippleview.ClickLinearLayout;

public class RectangleLinearLayout extends ClickLinearLayout {

    /**
     * Derived side divided by kept side; defaults to 1, a square.
     */
    private float aspectRatio = 1;
    /**
     * True keeps width and computes height; false keeps height and computes width.
     */
    private boolean widthBased = true;

    public RectangleLinearLayout(Context context) {
        this(context, null);
    }

    public RectangleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleLinearLayout);

        aspectRatio = a.getFloat(R.styleable.RectangleLinearLayout_aspectRatio, 1);
        widthBased = a.getBoolean(R.styleable.RectangleLinearLayout_widthBased, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first so getMeasuredWidth and getMeasuredHeight hold the layout's own result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthBased) {
            int measuredWidth = getMeasuredWidth();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            // Width 400 with ratio 0.25 gives height 100; the int cast drops any fraction.
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredWidth * aspectRatio), MeasureSpec.EXACTLY);
            setMeasuredDimension(MeasureSpec.getSize(baseSpec), MeasureSpec.getSize(derivedSpec));
        } else {
            int measuredHeight = getMeasuredHeight();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredHeight * aspectRatio), MeasureSpec.EXACTLY);
            // Only the layout's own size is set; children stay measured for the first pass.
            setMeasuredDimension(MeasureSpec.getSize(derivedSpec), MeasureSpec.getSize(baseSpec));
        }
    }
}
