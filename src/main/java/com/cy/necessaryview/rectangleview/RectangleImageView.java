/*
 * An ImageView with the press effects of ClickImageView that forces a fixed aspect ratio. The
 * ratio and the kept side come from XML in the constructor. onMeasure takes the size ImageView
 * measured and replaces the other side with the kept side times the ratio.
 */
package com.cy.necessaryview.rectangleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melbezo.mobile.acclerater.R;

import com.cy.necessaryview.rippleview.ClickImageView;

public class RectangleImageView extends ClickImageView {

    /**
     * Multiplier applied to the kept side; the default of 1 makes the view square.
     */
    private float aspectRatio = 1;
    /**
     * True derives height from width; false derives width from height.
     */
    private boolean widthBased = true;

    public RectangleImageView(Context context) {
        this(context, null);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleImageView);

        aspectRatio = a.getFloat(R.styleable.RectangleImageView_aspectRatio, 1);
        widthBased = a.getBoolean(R.styleable.RectangleImageView_widthBased, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Supplies the measured side that the ratio is applied to.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthBased) {
            int measuredWidth = getMeasuredWidth();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            // For example, width 240 with ratio 0.75 gives height 180; fractions are truncated by
            // the int cast.
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredWidth * aspectRatio), MeasureSpec.EXACTLY);
            setMeasuredDimension(MeasureSpec.getSize(baseSpec), MeasureSpec.getSize(derivedSpec));
        } else {
            int measuredHeight = getMeasuredHeight();
            int baseSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            int derivedSpec = MeasureSpec.makeMeasureSpec((int) (measuredHeight * aspectRatio), MeasureSpec.EXACTLY);
            // Height 200 with ratio 1.5 gives width 300; the derived spec goes first because it is
            // now the width.
            setMeasuredDimension(MeasureSpec.getSize(derivedSpec), MeasureSpec.getSize(baseSpec));
        }
    }
}
