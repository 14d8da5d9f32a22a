/*
 * A stateless helper for styling Android views: it puts a picture from a URL or a drawable name
 * into an ImageView or a view background, sizes views and sets margins through their layout
 * params, builds shape, gradient and stroke backgrounds with an optional ripple, attaches compound
 * drawables to a TextView, and shows or hides views. dpToPx is the shared step that turns dp into
 * pixels for the size, margin, shape and compound-drawable methods. getDrawableId turns a name
 * into a resource id for loadPicture. Nothing is stored between calls; each method changes only
 * the views it is given.
 */
package com.melbezo.mobile.acclerater.tool

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ViewUtils

object ViewStyleHelper  {

    /**
     * Three branches. If DeviceUtils.isHttpUrl accepts the source, the picture is fetched.
     * Otherwise, for an ImageView the source is used as a drawable name for the image, and for any
     * other view it is used as a drawable name for the background. A null view does nothing.
     */
    fun loadPicture(showPictureV: View?, picSource: String?, forceScaleRatioH: Float? = null) {
        if (showPictureV != null) {
            when {
                DeviceUtils.isHttpUrl(picSource) -> {
                    if (showPictureV is ImageView) {
                        // ImageViews hand the URL to the loadImage extension and skip the scaling
                        // path, so forceScaleRatioH has no effect on them.
                        showPictureV.loadImage(picSource, flagStr = "checkLoadSetImage")
                    } else {
                        // For a view that is not an ImageView, the fetched drawable arrives in
                        // this callback as it, which may be null, and becomes the view's
                        // background.
                        DeviceUtils.loadPicture(picSource!!) {
                            if (forceScaleRatioH != null) {
                                try {
                                    val bitmap = it?.toBitmap()
                                    if (bitmap != null) {
                                        val matrix = Matrix()
                                        // The bitmap is stretched vertically only. For example, a
                                        // 200x100 bitmap with ratio 1.5 becomes 200x150.
                                        matrix.preScale(1f, forceScaleRatioH)
                                        val scaleBitmap = Bitmap.createBitmap(
                                            bitmap,
                                            0,
                                            0,
                                            bitmap.width,
                                            bitmap.height,
                                            matrix,
                                            false
                                        )
                                        // The stretched bitmap is cropped back to the original
                                        // height from the top, so 200x150 keeps rows 0 to 99. With
                                        // a ratio below 1 the stretched bitmap is shorter than the
                                        // crop, createBitmap throws, and the catch below sets the
                                        // transparent background.
                                        val finalBitmap = Bitmap.createBitmap(
                                            scaleBitmap,
                                            0,
                                            0,
                                            scaleBitmap.width,
                                            bitmap.height,
                                            null,
                                            false
                                        )

                                        applyBackground(
                                            showPictureV,
                                            BitmapDrawable(finalBitmap)
                                        )
                                    } else {
                                        // A drawable that gives no bitmap clears the background to
                                        // the transparent drawable rather than leaving an old
                                        // picture.
                                        showPictureV.setBackgroundResource(R.drawable.transparent)
                                    }
                                } catch (e: Exception) {
                                    // Any failure while converting, scaling or cropping also falls
                                    // back to the transparent background.
                                    showPictureV.setBackgroundResource(R.drawable.transparent)
                                }
                            } else {
                                // Without a ratio, the fetched drawable is set unchanged. A null
                                // result clears the background to transparent.
                                if (it != null) {
                                    applyBackground(
                                        showPictureV,
                                        it
                                    )
                                } else {
                                    showPictureV.setBackgroundResource(R.drawable.transparent)
                                }
                            }
                        }
                    }
                }
                // For a source that is not a URL, a null or blank value shows the transparent
                // drawable. Any other value is looked up by name, and a name that is not found
                // gives id 0 from getIdentifier.
                showPictureV is ImageView -> showPictureV.setImageResource(
                    if (picSource.isNullOrBlank()) R.drawable.transparent else {
                        getDrawableId(
                            App.getContext(),
                            picSource
                        )
                    })
                else -> showPictureV.setBackgroundResource(if (picSource.isNullOrBlank()) R.drawable.transparent else {
                    getDrawableId(
                        App.getContext(),
                        picSource
                    )
                })
            }
        }
    }

    /**
     * dp -> px
     */
    fun dpToPx(context: Context?, dpValue: Float?) = dpValue?.let { dp ->
        (context?.let {
            // 得到屏幕的密度
            val scale = it.resources.displayMetrics.density
            (dp * scale + 0.5f).toInt()
        } ?: dp).toInt()
    } ?: -1

    /**
     * 设置View大小
     */
    fun setSize(
        context: Context?,
        v: View?,
        w: Float? = null,
        h: Float? = null,
        isDp: Boolean? = true
    ) {
        // Views without layout params are skipped entirely, because there is nothing to write the
        // size into.
        v?.takeIf {
            it.layoutParams != null
        }?.run view@{
            layoutParams.run {
                w?.let {
                    // Non-negative sizes are converted from dp unless isDp is false. For example,
                    // 10dp at density 2.75 gives (27.5 + 0.5).toInt() = 28. isDp is
                    // force-unwrapped, so passing null explicitly throws.
                    if (it >= 0) {
                        width = if (isDp!!) dpToPx(context, it) else it.toInt()
                    } else {
                        // Negative values are stored unconverted, so -1 and -2 keep their
                        // ViewGroup.LayoutParams meanings of MATCH_PARENT and WRAP_CONTENT.
                        width = it.toInt()
                    }
                }
                // A null width or height leaves that dimension as it was.
                h?.let {
                    if (it >= 0) {
                        height = if (isDp!!) dpToPx(context, it) else it.toInt()
                    } else {
                        height = it.toInt()
                    }
                }
                // The params are assigned back to the view because setLayoutParams triggers a new
                // layout, which editing the fields alone does not.
                this@view.layoutParams = this
            }
        }
    }

    /**
     * 设置View Margins
     */
    fun setMargins(
        context: Context?,
        v: View?,
        l: Float? = null,
        t: Float? = null,
        r: Float? = null,
        b: Float? = null,
        isDp: Boolean? = true
    ) {
        // The method needs a context and MarginLayoutParams. Otherwise it silently does nothing. A
        // null side keeps its current margin.
        if (context != null && v?.layoutParams != null && v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p =
                v.layoutParams as ViewGroup.MarginLayoutParams
            l?.let { p.leftMargin = if (isDp!!) dpToPx(context, it) else it.toInt() }
            t?.let { p.topMargin = if (isDp!!) dpToPx(context, it) else it.toInt() }
            r?.let { p.rightMargin = if (isDp!!) dpToPx(context, it) else it.toInt() }
            b?.let { p.bottomMargin = if (isDp!!) dpToPx(context, it) else it.toInt() }
            // The margins were changed in place on the existing params, so a layout pass is
            // requested explicitly.
            v.requestLayout()
        }
    }

    /**
     * Looks up a drawable by name in the app's own package. getIdentifier returns 0 for an unknown
     * name, and a null context gives -1.
     */
    fun getDrawableId(context: Context?, name: String?): Int {
        return context?.run {
            resources?.run { getIdentifier(name, "drawable", getPackageName()) }
        }?:-1
    }

    /**
     * This is read again from ViewUtils.isLayoutRtl on every access and is never cached.
     */
    val isSupported get() =  ViewUtils.isLayoutRtl()

    fun applyBackground(view: View, bgDrawable: Drawable?) {
        view.background = bgDrawable
    }

    /**
     * Builds one GradientDrawable, wraps it as the only layer of a LayerDrawable so the stroke
     * paddings can inset it, and optionally wraps that in a RippleDrawable. A null context or view
     * does nothing. Any parameter passed explicitly as null that is later force-unwrapped throws.
     */
    fun setShapeBackground(
        context: Context?,
        view: View?,
        shapeType: Int? = GradientDrawable.RECTANGLE,
        colorFill: Int? = Color.TRANSPARENT,
        radiusTopLeft: Float? = 0f,
        radiusTopRight: Float? = 0f,
        radiusBottomLeft: Float? = 0f,
        radiusBottomRight: Float? = 0f,
        radiusCorner: Float? = 0f,
        gradientType: Int? = 0,
        orientationGradient: Int? = 0,
        radiusGradient: Int? = 0,
        centerX: Float? = 0.5f,
        centerY: Float? = 0.5f,
        colorStart: Int? = 0,
        colorCenter: Int? = 0,
        colorEnd: Int? = 0,
        strokeWidth: Int? = 0,
        strokeColor: Int? = 0,
        strokeDashWidth: Int? = 0,
        strokeDashGap: Int? = 0,
        strokePaddingLeft: Int? = 0,
        strokePaddingTop: Int? = 0,
        strokePaddingRight: Int? = 0,
        strokePaddingBottom: Int? = 0,
        haveRipple: Boolean? = false,
        colorRipple: Int? = 0x66000000
    ) {
        if (context != null && view != null) {
            view.background = LayerDrawable(
                arrayOf(
                    createGradientDrawable(
                        context,
                        shapeType,
                        colorFill,
                        radiusTopLeft,
                        radiusTopRight,
                        radiusBottomLeft,
                        radiusBottomRight,
                        radiusCorner,
                        gradientType,
                        orientationGradient,
                        radiusGradient,
                        centerX,
                        centerY,
                        colorStart,
                        colorCenter,
                        colorEnd,
                        strokeWidth,
                        strokeColor,
                        strokeDashWidth,
                        strokeDashGap
                    )
                )
            ).apply {
                // The stroke paddings are used as raw pixels; they are not converted from dp.
                setLayerInset(
                    0, strokePaddingLeft!!, strokePaddingTop!!,
                    strokePaddingRight!!, strokePaddingBottom!!
                )
            }.let {
                // With a ripple, the layered shape is the ripple's content and colorRipple is its
                // only color. The mask is null.
                if (haveRipple!!) {
                    RippleDrawable(
                        ColorStateList.valueOf(colorRipple!!), it, null
                    )
                } else {
                    it
                }
            }
        }
    }

    /**
     * Shape, fill, gradient and stroke are applied in that order on a new GradientDrawable. Only
     * corner radii and stroke width and dash width go through dpToPx.
     */
    private fun createGradientDrawable(
        context: Context?,
        shapeType: Int?, colorFill: Int?, radiusTopLeft: Float?, radiusTopRight: Float?,
        radiusBottomLeft: Float?, radiusBottomRight: Float?, radiusCorner: Float?,
        gradientType: Int?, orientationGradient: Int?, radiusGradient: Int?, centerX: Float?,
        centerY: Float?, colorStart: Int?, colorCenter: Int?, colorEnd: Int?, strokeWidth: Int?,
        strokeColor: Int?, strokeDashWidth: Int?, strokeDashGap: Int?
    ) = GradientDrawable().apply {
        //shape
        when {
            shapeType == GradientDrawable.RECTANGLE -> {
                shape = GradientDrawable.RECTANGLE
                // The eight values are (x, y) pairs in the order top-left, top-right,
                // bottom-right, bottom-left. Each corner uses the same radius for both axes.
                cornerRadii = floatArrayOf(
                    dpToPx(
                        context,
                        radiusTopLeft!!
                    ).toFloat(), dpToPx(context, radiusTopLeft).toFloat(),
                    dpToPx(context, radiusTopRight!!).toFloat(), dpToPx(context, radiusTopRight).toFloat(),
                    dpToPx(context, radiusBottomRight!!).toFloat(), dpToPx(context, radiusBottomRight).toFloat(),
                    dpToPx(context, radiusBottomLeft!!).toFloat(), dpToPx(context, radiusBottomLeft).toFloat()
                )
                // A non-zero radiusCorner is applied after the per-corner array, so this single
                // radius is what the rectangle uses.
                if (radiusCorner != 0f) {
                    cornerRadius = dpToPx(context, radiusCorner!!).toFloat()
                }
            }
            // Oval, line and ring ignore every radius argument. An unrecognised shapeType leaves
            // the drawable's default shape.
            shapeType == GradientDrawable.OVAL -> shape = GradientDrawable.OVAL
            shapeType == GradientDrawable.LINE -> shape = GradientDrawable.LINE
            shapeType == GradientDrawable.RING -> shape = GradientDrawable.RING
        }

        //fillColor
        setColor(colorFill!!)
        //gradient
        when {
            // The default gradientType of 0 equals LINEAR_GRADIENT, so defaults take this branch
            // with orientation 0, TOP_BOTTOM.
            gradientType == GradientDrawable.LINEAR_GRADIENT -> {
                this.gradientType = GradientDrawable.LINEAR_GRADIENT
                when {
                    // Codes 0 to 7 step through the eight orientations, for example 6 is
                    // LEFT_RIGHT. Other codes keep the drawable's current orientation.
                    orientationGradient == 0 -> orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    orientationGradient == 1 -> orientation = GradientDrawable.Orientation.TR_BL
                    orientationGradient == 2 -> orientation = GradientDrawable.Orientation.RIGHT_LEFT
                    orientationGradient == 3 -> orientation = GradientDrawable.Orientation.BR_TL
                    orientationGradient == 4 -> orientation = GradientDrawable.Orientation.BOTTOM_TOP
                    orientationGradient == 5 -> orientation = GradientDrawable.Orientation.BL_TR
                    orientationGradient == 6 -> orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    orientationGradient == 7 -> orientation = GradientDrawable.Orientation.TL_BR
                }
            }
            gradientType == GradientDrawable.RADIAL_GRADIENT -> {
                this.gradientType = GradientDrawable.RADIAL_GRADIENT
                // The radial radius is applied as raw pixels, without dp conversion.
                gradientRadius = radiusGradient!!.toFloat()
                // The center is given as fractions of the bounds, so 0.5 and 0.5 is the middle.
                setGradientCenter(centerX!!, centerY!!)
            }
            gradientType == GradientDrawable.SWEEP_GRADIENT -> {
                this.gradientType = GradientDrawable.SWEEP_GRADIENT
                setGradientCenter(centerX!!, centerY!!)
            }
        }
        // Gradient colors are set only when both start and end are non-zero, so fully transparent
        // 0 can't be an end stop. colorCenter defaults to 0, so red and blue without a center give
        // a transparent middle stop.
        if (colorStart != 0 && colorEnd != 0) {
            colors = intArrayOf(colorStart!!, colorCenter!!, colorEnd!!)
        }

        //stroke
        setStroke(
            dpToPx(
                context,
                strokeWidth!!.toFloat()
            ), strokeColor!!, dpToPx(
                context,
                strokeDashWidth!!.toFloat()
            ).toFloat(), strokeDashGap!!.toFloat()
        )
    }

    fun setCompoundDrawableRes(
        context: Context?,
        textView: TextView?,
        imgResId: Int,
        imgWidthDp: Int,
        imgHeightDp: Int,
        imgPaddingDp: Int,
        direction: Int
    ) {
        context?.run {
            resources?.run {
                setCompoundDrawable(
                    context,
                    textView,
                    ResourcesCompat.getDrawable(this, imgResId, null),
                    imgWidthDp,
                    imgHeightDp,
                    imgPaddingDp,
                    direction
                )
            }
        }
    }

    fun setCompoundDrawable(
        context: Context?,
        textView: TextView?,
        aroundDrawable: Drawable? = null,
        imgWidthDp: Int? = null,
        imgHeightDp: Int? = null,
        imgPaddingDp: Int? = null,
        direction: Int? = null
    ) {
        if(aroundDrawable!=null){
            aroundDrawable.setBounds(
                0,
                0,
                dpToPx(context, imgWidthDp?.toFloat()),
                dpToPx(context, imgHeightDp?.toFloat())
            )
            // Widths, heights and padding go through dpToPx, so a null value becomes -1.
            textView?.compoundDrawablePadding = dpToPx(context, imgPaddingDp?.toFloat())
            // Bounds were set by hand because setCompoundDrawables uses the drawable's bounds. Any
            // direction other than those below sets the padding but attaches nothing and leaves
            // the existing drawables.
            when {
                direction == Gravity.LEFT || direction == Gravity.START -> {
                    textView?.setCompoundDrawables(aroundDrawable, null, null, null)
                }
                direction == Gravity.TOP -> {
                    textView?.setCompoundDrawables(null, aroundDrawable, null, null)
                }
                direction == Gravity.RIGHT || direction == Gravity.END -> {
                    textView?.setCompoundDrawables(null, null, aroundDrawable, null)
                }
                direction == Gravity.BOTTOM -> {
                    textView?.setCompoundDrawables(null, null, null, aroundDrawable)
                }
            }
        }else{
            // A null drawable removes all four compound drawables and resets the padding to 0.
            textView?.compoundDrawablePadding = 0
            textView?.setCompoundDrawables(null,null,null,null)
        }
    }

    /**
     * Hiding uses GONE, so hidden views give up their space. Null entries are skipped, and
     * visibility is written only when it would change.
     */
    fun setVisibleViews(isShow: Boolean, vararg viewAry: View?) {
        if(viewAry.isNotEmpty()){
            viewAry.forEach {
                if (it != null) {
                    if (isShow) {
                        if (it.visibility != View.VISIBLE) {
                            it.visibility = View.VISIBLE
                        }
                    } else {
                        if (it.visibility != View.GONE) {
                            it.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

}
