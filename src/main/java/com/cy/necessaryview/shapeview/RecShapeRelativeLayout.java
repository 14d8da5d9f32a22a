/*
 * Builds a RelativeLayout whose background is a GradientDrawable assembled from custom XML
 * attributes, with an optional ratio between its width and height. The two-argument constructor
 * reads all attributes and recycles the TypedArray before acting on them. It replaces the
 * background only when a solid, stroke or two-ended gradient colour is non-zero, insetting the
 * shape through a one-layer LayerDrawable and optionally wrapping it in a RippleDrawable. The
 * ratio and the useWidth flag are kept in fields that onMeasure reads to run RelativeLayout's
 * measurement a second time with exact sizes.
 */
package com.cy.necessaryview.shapeview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melbezo.mobile.acclerater.R;

/**
 * RelativeLayout with an optional aspect ratio and a shape background built from XML attributes.
 */
public class RecShapeRelativeLayout extends RelativeLayout {

    public RecShapeRelativeLayout(Context context) {
        // Delegates with null attributes for creation in code, so no layout tag supplies shape or
        // ratio values.
        this(context, null);
    }

    /**
     * Reads the attributes, then assembles the background in a fixed order: shape and corners,
     * solid fill, gradient type and colours, stroke, and finally the inset and ripple wrappers
     * before setBackground.
     */
    public RecShapeRelativeLayout(Context context, AttributeSet attrs) {
        // super applies standard attributes such as android:background first, and the shape below
        // replaces that only when its colour test passes. The field initializers for aspectRatio
        // and useWidth run after this call and before the reads below, so the values read here are
        // kept.
        super(context, attrs);
        // Every value must be read before a.recycle() below; the TypedArray may not be used after
        // recycling.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecShapeRelativeLayout);
        // The default 0 disables resizing in onMeasure; with useWidth, a ratio of 0.75 makes a
        // 400-pixel-wide layout 300 pixels tall.
        aspectRatio = a.getFloat(R.styleable.RecShapeRelativeLayout_aspectRatio, 0);
        useWidth = a.getBoolean(R.styleable.RecShapeRelativeLayout_useWidth, true);
        //ripple
        int rippleColor = a.getColor(R.styleable.RecShapeRelativeLayout_rippleColor, 0x66000000);
        // The ripple colour defaults to 0x66000000, black at alpha 0x66; the ripple is enabled by
        // default but has no effect unless a shape background is built.
        boolean rippleEnable = a.getBoolean(R.styleable.RecShapeRelativeLayout_rippleEnable, true);

        //corner
        int corners = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_corners, 0);
        // Per-corner radii in pixels are used only by the rectangle shape, and a non-zero corners
        // value overrides all four.
        int cornersLeftTop = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_cornersLeftTop, 0);
        int cornersRightTop = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_cornersRightTop, 0);
        int cornersRightBottom = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_cornersRightBottom, 0);
        int cornersLeftBottom = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_cornersLeftBottom, 0);

        //solid
        int solidColor = a.getColor(R.styleable.RecShapeRelativeLayout_solidColor, Color.TRANSPARENT);

        //gradient
        int gradientRadius = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_gradientRadius, 0);
        // Gradient colours default to 0, and a gradient is applied only when both start and end
        // are non-zero, so fully transparent black cannot act as an end colour.
        int gradientStartColor = a.getColor(R.styleable.RecShapeRelativeLayout_gradientStartColor, 0);
        int gradientCenterColor = a.getColor(R.styleable.RecShapeRelativeLayout_gradientCenterColor, 0);
        int gradientEndColor = a.getColor(R.styleable.RecShapeRelativeLayout_gradientEndColor, 0);
        // The angle is an index from 0 to 7 selecting one of eight orientations, not degrees; the
        // default 6 maps to LEFT_RIGHT.
        int gradientAngle = a.getInt(R.styleable.RecShapeRelativeLayout_gradientAngle, 6);
        // 0 selects linear, 1 radial and 2 sweep; any other value leaves GradientDrawable's
        // default type.
        int gradientType = a.getInt(R.styleable.RecShapeRelativeLayout_gradientType, 0);
        // The centre is given as fractions of the shape's bounds (0.5/0.5 is the middle), and only
        // the radial and sweep cases pass it on.
        float gradientCenterX = a.getFloat(R.styleable.RecShapeRelativeLayout_gradientCenterX, 0.5f);
        float gradientCenterY = a.getFloat(R.styleable.RecShapeRelativeLayout_gradientCenterY, 0.5f);

        // read but not applied
        a.getInt(R.styleable.RecShapeRelativeLayout_viewType, 0);
        //stroke
        int strokeWidth = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_strokeWidth, 0);
        int strokeColor = a.getColor(R.styleable.RecShapeRelativeLayout_strokeColor, Color.TRANSPARENT);
        // A dash width of 0 keeps the stroke solid; with a dash width of 10 and a gap of 5, each
        // 15-pixel run draws 10 pixels.
        int strokeDashWidth = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_strokeDashWidth, 0);
        int strokeDashGap = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_strokeDashGap, 0);
        //padding
        int lInset = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_leftInset, 0);
        // Insets are pixel offsets of the shape from each view edge, e.g. a topInset of 4 starts
        // the shape 4 pixels down.
        int tInset = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_topInset, 0);
        int rInset = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_rightInset, 0);
        int bInset = a.getDimensionPixelSize(R.styleable.RecShapeRelativeLayout_bottomInset, 0);

        //shape
        int shape = a.getInt(R.styleable.RecShapeRelativeLayout_shape, 0);
        a.recycle();



        // Because Color.TRANSPARENT equals 0, all three tests compare against "unset". If none
        // passes, the background set by super stays in place, e.g. when only a stroke width is
        // given without a colour.
        if (solidColor != Color.TRANSPARENT || strokeColor != Color.TRANSPARENT || (gradientStartColor != 0 && gradientEndColor != 0)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // 0 rectangle, 1 oval, 2 line, 3 ring; any other value leaves the default rectangle
            // without the corner radii.
            switch (shape) {
                case 0:
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    // The array holds x/y pairs for top-left, top-right, bottom-right,
                    // bottom-left, with one value reused for both axes of a corner.
                    float radiusArr[] = new float[8];
                    radiusArr[0] = radiusArr[1] = cornersLeftTop;
                    radiusArr[2] = radiusArr[3] = cornersRightTop;
                    radiusArr[4] = radiusArr[5] = cornersRightBottom;
                    radiusArr[6] = radiusArr[7] = cornersLeftBottom;
                    gradientDrawable.setCornerRadii(radiusArr);
                    // Runs after setCornerRadii, so a non-zero uniform radius wins, e.g. corners
                    // 16 with cornersRightTop 2 rounds all four corners to 16.
                    if (corners != 0) {
                        gradientDrawable.setCornerRadius(corners);
                    }
                    break;
                case 1:
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    break;
                case 2:
                    gradientDrawable.setShape(GradientDrawable.LINE);
                    break;
                case 3:
                    gradientDrawable.setShape(GradientDrawable.RING);
                    break;
                default:
                    break;
            }

            // The fill colour is set first; when both gradient ends are present, the setColors
            // call below replaces it with the gradient.
            gradientDrawable.setColor(solidColor);
            switch (gradientType) {
                case 0:
                    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    // The index chooses the linear gradient's direction, e.g. 4 runs bottom to top
                    // and 7 runs top-left to bottom-right; indexes outside 0 to 7 change nothing.
                    switch (gradientAngle) {
                        case 0:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                            break;
                        case 1:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);
                            break;
                        case 2:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                            break;
                        case 3:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.BR_TL);
                            break;
                        case 4:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
                            break;
                        case 5:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
                            break;
                        case 6:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                            break;
                        case 7:
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
                            break;
                        default:break;
                    }
                    break;
                case 1:
                    gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    // The radial spread comes from gradientRadius in pixels, which defaults to 0
                    // when the attribute is absent.
                    gradientDrawable.setGradientRadius(gradientRadius);
                    gradientDrawable.setGradientCenter(gradientCenterX, gradientCenterY);
                    break;
                case 2:
                    gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
                    gradientDrawable.setGradientCenter(gradientCenterX, gradientCenterY);
                    break;
                default:break;
            }
            // An unset center color is 0, so the gradient then uses only the start and end
            // stops.
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                gradientDrawable.setColors(gradientCenterColor != 0
                        ? new int[]{gradientStartColor, gradientCenterColor, gradientEndColor}
                        : new int[]{gradientStartColor, gradientEndColor});
            }
            // The stroke is always set; a zero width or a transparent colour leaves it invisible.
            gradientDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
            Drawable[] drawables = new Drawable[]{
                    gradientDrawable
            };
            // The gradient sits as the only layer of a LayerDrawable so that setLayerInset can
            // move it in from the edges.
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            layerDrawable.setLayerInset(0, lInset, tInset, rInset, bInset);
            if (rippleEnable) {
                ColorStateList colorStateList = ColorStateList.valueOf(rippleColor);
                // A null mask makes the ripple use the composite of the LayerDrawable as its mask,
                // so it follows the shape and insets.
                RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, layerDrawable, null);
                setBackground(rippleDrawable);
            } else {
                setBackground(layerDrawable);
            }
        }
    }


    /**
     * The multiplier onMeasure applies to the measured side; 0 means no resizing. It is
     * initialized before the constructor body runs, so the constructor's value is the one kept.
     */
    private float aspectRatio = 0f;
    // true - width         false - height
    private boolean useWidth = true;

    /**
     * Measures once with the parent's specs, and if a ratio is set, measures again with both sizes
     * fixed by the ratio. With useWidth, height = (int)(width * ratio), e.g. 250 * 0.5 = 125;
     * otherwise width is derived from height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When a ratio applies, the layout is measured again below with exact specs, so the
        // children's sizes and positions are computed for the resized view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio left at the default 0 keeps the result of the first pass unchanged.
        if (aspectRatio == 0f) {
            return;
        }

        if (useWidth) {
            final int width = getMeasuredWidth();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Both specs are EXACTLY, so RelativeLayout takes these sizes as its own and lays out
            // the children inside them.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int height = getMeasuredHeight();
            // The width spec is built from the measured height and the height spec from height *
            // ratio; the next super call passes them swapped.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * aspectRatio), MeasureSpec.EXACTLY);

            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Passing the specs swapped makes width = height * ratio with the height unchanged,
            // e.g. height 200 and ratio 0.75 give 150 x 200.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        }
    }


}
