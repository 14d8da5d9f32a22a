/*
 * A RelativeLayout with the ripple of ClickRelativeLayout that holds a fixed aspect ratio. It
 * measures twice: once normally to learn one side, then again with EXACTLY specs built from that
 * side and the side times the ratio. The second pass lets RelativeLayout place its children within
 * the final size.
 */
package com.cy.necessaryview.rectangleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melbezo.mobile.acclerater.R;

import com.cy.necessaryview.rippleview.ClickRelativeLayout;

public class RectangleRelativeLayout extends ClickRelativeLayout {

    /**
     * Multiplier for the derived side; the default of 1 gives a square.
     */
    private float aspectRatio = 1;
    /**
     * True keeps width and derives height; false keeps height and derives width.
     */
    private boolean widthBased = true;

    public RectangleRelativeLayout(Context context) {
        this(context, null);
    }

    public RectangleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleRelativeLayout);

        aspectRatio = a.getFloat(R.styleable.RectangleRelativeLayout_aspectRatio, 1);
        widthBased = a.getBoolean(R.styleable.RectangleRelativeLayout_widthBased, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First pass supplies the side that is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthBased) {
            int measuredWidth = getMeasuredWidth();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            // Width 320 with ratio 0.5 makes an EXACTLY height spec of 160.
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredWidth * aspectRatio), MeasureSpec.EXACTLY);
            // Measures again with the exact size, so the children are placed for the resized view.
            super.onMeasure(baseSpec, derivedSpec);
        } else {
            int measuredHeight = getMeasuredHeight();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredHeight * aspectRatio), MeasureSpec.EXACTLY);
            // Height 200 with ratio 0.75 gives an EXACTLY width of 150; the specs are swapped
            // because the derived one is the width.
            super.onMeasure(derivedSpec, baseSpec);
        }
    }
}
