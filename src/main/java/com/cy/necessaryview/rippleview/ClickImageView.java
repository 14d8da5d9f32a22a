/*
 * An ImageView with one of two press effects chosen from XML. In ripple mode its background is
 * wrapped in a RippleDrawable and touches go straight to ImageView. Otherwise a color filter built
 * from colorMatrix is put over the image on ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL.
 * The constructor fixes the mode and writes the darkness offset into the matrix, and onTouchEvent
 * reads both.
 */
package com.cy.necessaryview.rippleview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melbezo.mobile.acclerater.R;

public class ClickImageView extends ImageView {

    /**
     * Forced to false in ripple mode, so only one effect is ever active.
     */
    private boolean colorFilterEnabled;
    private boolean rippleMode;
    /**
     * A 4x5 ColorMatrix in row-major order; entries 4, 9 and 14 are offsets added to red, green
     * and blue on a 0 to 255 scale, so -30 turns a red of 100 into 70. It is public and read again
     * on each press, so edits take effect at the next ACTION_DOWN.
     */
    public float[] colorMatrix = new float[]{
            1, 0, 0, 0, -30,
            0, 1, 0, 0, -30,
            0, 0, 1, 0, -30,
            0, 0, 0, 1, 0};

    public ClickImageView(Context context) {
        this(context, null);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickImageView);

        int maskColor = a.getColor(R.styleable.ClickImageView_maskColor, 0x66000000);
        colorFilterEnabled = a.getBoolean(R.styleable.ClickImageView_colorFilterEnabled, true);
        rippleMode = a.getBoolean(R.styleable.ClickImageView_rippleMode, false);
        // When true, no mask layer is passed; when false, a rectangular GradientDrawable filled
        // with maskColor becomes the mask.
        boolean rippleMaskOval = a.getBoolean(R.styleable.ClickImageView_rippleMaskOval, true);
        boolean darkFilter = a.getBoolean(R.styleable.ClickImageView_darkFilter, false);

        if (rippleMode) {
            colorFilterEnabled = false;
            Drawable drawable = getBackground();
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(maskColor);
            setBackground(new RippleDrawable(ColorStateList.valueOf(maskColor),
                    drawable, rippleMaskOval ? null : gradient));
        } else {
            // Read only outside ripple mode. When unset it is 30 if darkFilter is true and -30
            // otherwise; a positive value lightens and a negative one darkens.
            float darkness = a.getFloat(R.styleable.ClickImageView_darkness, darkFilter ? 30 : -30);
            colorMatrix[4] = darkness;
            colorMatrix[9] = darkness;
            colorMatrix[14] = darkness;
        }
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rippleMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (colorFilterEnabled) {
                    setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }
                // Passing DOWN to super records the press; returning true keeps the later events
                // coming.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs even when the filter is disabled, so it also removes any color filter set
                // on the view elsewhere.
                clearColorFilter();
                // fall through
            default:
                return super.onTouchEvent(event);
        }
    }
}
