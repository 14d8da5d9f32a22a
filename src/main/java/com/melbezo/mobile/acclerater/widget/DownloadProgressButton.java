/*
 * A text view that paints its own rounded gradient button: a progress fill, an optional moving
 * highlight ("light") over the filled part, and centred text whose colour changes where the fill
 * passes beneath it. The constructor reads styled attributes, builds the paints and prepares a
 * progress animator. onDraw calls drawButton and then drawText, and drawText reads the
 * mProgressRatio that drawButton computed in the same pass, so that order matters. The light is
 * driven by a runnable that reposts itself on a main-looper handler; it is started and stopped on
 * attach, detach and visibility changes, and each tick lengthens mLightLength and redraws.
 */
package com.melbezo.mobile.acclerater.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melbezo.mobile.acclerater.R;

public class DownloadProgressButton extends AppCompatTextView {

    /**
     * 起始背景颜色
     */
    private int mStartBgColor;
    /**
     * 终止背景颜色
     */
    private int mEndBgColor;

    /**
     * 背景区域
     */
    private RectF mBorderRect;
    /**
     * 负责背景填充
     */
    private Paint mFillPaint;
    /**
     * 负责文本的填充
     */
    private volatile Paint mTextPaint;
    /**
     * 圆角半径
     */
    private float mButtonRadius;
    /**
     * 宽度
     */
    private float mBorderWidth;

    /* ******** 内部流光部分 ******** */
    private int mLightStartColor;
    /**
     * The light band's gradient runs from mLightStartColor to this colour.
     */
    private int mLightEndColor;
    /**
     * Rebuilt in drawText only while the fill edge lies within the text's horizontal span.
     */
    private LinearGradient mTextGradient;

    /* ******** 文本部分 ******** */
    private CharSequence mText;
    private float mTextSize;
    /**
     * Created lazily on the main looper by startLightAnim, so it stays null until the light first
     * starts.
     */
    private Handler handler;

    /* ******** 进度动画部分 ******** */
    private ValueAnimator mProgressAnimator;

    /* ******** 进度部分 ******** */
    private int mMinProgress; // 最小进度
    private int mMaxProgress; // 最大进度
    /**
     * The -1 is replaced by 0 in initPaints during construction, except in edit mode.
     */
    private float mProgress = -1; // 实际进度
    /**
     * drawButton recomputes this on every draw as mProgress / mMaxProgress, and drawText and the
     * light runnable read it, so it reflects the last drawn frame.
     */
    private float mProgressRatio; // 所占比例
    /**
     * The progress animator's update listener moves mProgress toward this value.
     */
    private float mAnimTargetProgress;
    private boolean mEnableLight = false;
    private int mStartColor;
    private int mEndColor;
    private int mTextColor;
    private int mTextCoverColor;
    private LightLengthCallback lightLengthCallback;
    /**
     * The light band's right edge, in px from the view's left edge.
     */
    private float mLightLength = 0;
    /**
     * The number of px the light band grows on each tick.
     */
    private int mLightStep = 1;
    /**
     * The delay between light ticks, in ms; readAttributes replaces it with the dpb_light_interval
     * value (default 10).
     */
    private int mLightInterval = 10;
    /**
     * True while a tick chain is posted; startLightAnim checks it to avoid posting a second chain.
     */
    private boolean isLighting = false;
    private Runnable mLightRunnable = new Runnable() {
        @Override
        public void run() {
            mLightLength += mLightStep;
            // The band wraps once it passes the filled width. For example, at a width of 300 px
            // and a ratio of 0.5, it resets after 150 px, so with a step of 1 and 10 ms ticks one
            // sweep takes about 1.5 s.
            if (mLightLength > getMeasuredWidth() * mProgressRatio) {
                mLightLength = 0;
            }
            DownloadProgressButton.this.invalidate();

            if (lightLengthCallback != null) {
                lightLengthCallback.onLightLengthChanged(mLightLength);
            }
            // Reposts itself on the main-thread handler; stopLightAnim removes it along with every
            // other message.
            handler.postDelayed(mLightRunnable,mLightInterval);
        }
    };

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In layout preview, attributes and paints are not set up; onDraw returns early in that
        // mode too, so the null paints are never touched.
        if (isInEditMode()) {
            return;
        }

        readAttributes(context, attrs);
        initPaints();
        initAnimator();
    }

    private int dpToPx(int dp) {
        // The result is truncated to an int; for example, 12 dp at density 2.75 gives 33 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void drawButton(Canvas canvas) {
        // 外框
        canvas.save();
        mBorderRect = new RectF();
        mBorderRect.left = 0;
        mBorderRect.top = 0;
        mBorderRect.right = getMeasuredWidth();
        mBorderRect.bottom = getMeasuredHeight();
        // The full-size rounded rectangle, filled with the start-to-end gradient, is left visible
        // only as the border ring once the inner fill covers its centre.
        LinearGradient linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, mStartColor, mEndColor, Shader.TileMode.MIRROR);
        mFillPaint.setShader(linearGradient);
        canvas.drawRoundRect(mBorderRect, mButtonRadius, mButtonRadius, mFillPaint);

        // 内框
        mBorderRect.left = mBorderWidth;
        mBorderRect.top = mBorderWidth;
        mBorderRect.right = getMeasuredWidth() - mBorderWidth;
        mBorderRect.bottom = getMeasuredHeight() - mBorderWidth;

        // The inner background is inset by mBorderWidth on every side and uses the background
        // gradient colours.
        linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, getMeasuredWidth(),
                getMeasuredHeight() / 2, mStartBgColor, mEndBgColor, Shader.TileMode.MIRROR);
        mFillPaint.setShader(linearGradient);
        mFillPaint.setStrokeWidth(mBorderWidth);
        // The corner radius shrinks by the border width so the inner corners run parallel to the
        // outer ones.
        canvas.drawRoundRect(mBorderRect, mButtonRadius - mBorderWidth, mButtonRadius - mBorderWidth, mFillPaint);

        PorterDuffXfermode xfermodeSRCATOP = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP paints the progress and light only over pixels already drawn, which keeps the
        // rectangular fill inside the rounded shape.
        mFillPaint.setXfermode(xfermodeSRCATOP);

        mProgressRatio = 0;
        if (mProgress != 0) {
            // For example, 40 of 100 gives 0.4, and with a width of 300 px and a 6 px border the
            // fill ends at 0.4 × 294 = 117.6 px. At progress 0, neither the fill nor the light is
            // drawn.
            mProgressRatio = mProgress / (mMaxProgress + 0.0f);
            float progressRight = mProgressRatio * mBorderRect.right;
            linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, progressRight , getMeasuredHeight() / 2, mStartColor, mEndColor, Shader.TileMode.MIRROR);
            mFillPaint.setShader(linearGradient);
            canvas.drawRect(mBorderRect.left, mBorderRect.top, progressRight, mBorderRect.bottom, mFillPaint);

            if (mEnableLight) {
                // The light band spans from x = 0 to mLightLength and is drawn over the progress
                // fill.
                linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, mLightLength, getMeasuredHeight() / 2, mLightStartColor, mLightEndColor, Shader.TileMode.MIRROR);
                mFillPaint.setShader(linearGradient);
                canvas.drawRect(mBorderRect.left, mBorderRect.top, mLightLength, mBorderRect.bottom, mFillPaint);
            }
        }

        // The fill paint is shared, so the blend mode is cleared to keep the next frame's border
        // and background drawn normally.
        mFillPaint.setXfermode(null);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        // The baseline is placed so that the midpoint of the ascent and descent (the ascent is
        // negative) sits at half the canvas height, which centres the text vertically.
        float y = canvas.getHeight() / 2 - (mTextPaint.descent() / 2 + mTextPaint.ascent() / 2);
        String showText = "";
        if (mText == null) {
            showText="";
        }else {
            showText = mText.toString();
        }
        float strLen = mTextPaint.measureText(showText);
        // The fill edge, in px across the full measured width.
        float ratio = mProgressRatio * getMeasuredWidth();
        float starX = getMeasuredWidth() / 2 - strLen / 2;
        float endX = getMeasuredWidth() / 2 + strLen / 2;
        // The fraction of the text's width covered by the fill. For example, with a width of 300
        // and text 100 px wide, the text spans 100–200, and a fill edge at 150 gives 0.5.
        float rawRatio = (ratio - (getMeasuredWidth() / 2 - strLen / 2)) / strLen;

        // The fill has not reached the text yet, so the whole string uses the normal text colour.
        if (ratio <= starX) {
            mTextPaint.setShader(null);
            mTextPaint.setColor(mTextColor);
        } else if (ratio > starX && ratio <= endX) {
            // Two gradient stops only 0.001 apart make a hard switch from the cover colour to the
            // normal colour exactly at the fill edge.
            mTextGradient = new LinearGradient(((getMeasuredWidth() - strLen) / 2), 0, ((getMeasuredWidth() + strLen) / 2), 0,
                    new int[]{mTextCoverColor, mTextColor}, new float[]{rawRatio, rawRatio + (float) 0.001},
                    Shader.TileMode.CLAMP);
            mTextPaint.setColor(mTextColor);
            mTextPaint.setShader(mTextGradient);
        } else {
            // The fill has passed the end of the text, so the whole string uses the cover colour.
            mTextPaint.setShader(null);
            mTextPaint.setColor(mTextCoverColor);
        }
        canvas.drawText(showText, (getMeasuredWidth() - strLen) / 2, y, mTextPaint);
    }

    private void drawAll(Canvas canvas) {
        drawButton(canvas);
        drawText(canvas);
    }

    private void initPaints() {
        // Sets the progress range to 0–100 and the progress to 0 before the first draw.
        mMaxProgress = 100;
        mMinProgress = 0;
        mProgress = 0;

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);

        // Renders the view into a software layer, which the SRC_ATOP compositing in drawButton
        // draws into.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mTextPaint);
        invalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressButton);

        try {
            mButtonRadius = a.getDimension(R.styleable.DownloadProgressButton_dpb_radius, 0);

            // Unset dimensions default to 12 dp for the text size and 2 dp for the border; unset
            // colours default to white, and the light defaults to off.
            mTextSize = a.getDimension(R.styleable.DownloadProgressButton_dpb_text_size, dpToPx(12));

            mTextColor = a.getColor(R.styleable.DownloadProgressButton_dpb_text_color, Color.WHITE);
            mTextCoverColor = a.getColor(R.styleable.DownloadProgressButton_dpb_text_cover_color, Color.WHITE);
            mStartColor = a.getColor(R.styleable.DownloadProgressButton_dpb_start_color, Color.WHITE);
            mEndColor = a.getColor(R.styleable.DownloadProgressButton_dpb_end_color, Color.WHITE);
            mStartBgColor = a.getColor(R.styleable.DownloadProgressButton_dpb_start_bg_color, Color.WHITE);
            mEndBgColor = a.getColor(R.styleable.DownloadProgressButton_dpb_end_bg_color, Color.WHITE);

            mBorderWidth = a.getDimension(R.styleable.DownloadProgressButton_dpb_border_width, dpToPx(2));

            mLightStartColor = a.getColor(R.styleable.DownloadProgressButton_dpb_light_start_color, Color.WHITE);
            mLightEndColor = a.getColor(R.styleable.DownloadProgressButton_dpb_light_end_color, Color.WHITE);

            mEnableLight = a.getBoolean(R.styleable.DownloadProgressButton_dpb_enable_light, false);
            mLightInterval = a.getInt(R.styleable.DownloadProgressButton_dpb_light_interval, 10);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    private void initAnimator() {
        mProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                // Each update moves mProgress the animated fraction of the remaining distance
                // toward mAnimTargetProgress, then redraws.
                mProgress = mProgress + rate * (mAnimTargetProgress - mProgress);
                DownloadProgressButton.this.invalidate();
            }
        });
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    public float getButtonRadius() {
        return mButtonRadius;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public int getMinProgress() {
        return mMinProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getTextCoverColor() {
        return mTextCoverColor;
    }

    public int getmEndBgColor() {
        return mEndBgColor;
    }

    public int getmEndColor() {
        return mEndColor;
    }

    public int getmStartBgColor() {
        return mStartBgColor;
    }

    public int getmStartColor() {
        return mStartColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        drawAll(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // startLightAnim returns by itself when the light is disabled, so this call is harmless
        // for plain buttons.
        if (!isLighting) {
            startLightAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the posted ticks so the handler does not keep redrawing a detached view.
        stopLightAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The light runs only while the view is visible and is halted otherwise.
        if (visibility == View.VISIBLE) {
            if (!isLighting) {
                startLightAnim();
            }
        } else {
            if (isLighting) {
                stopLightAnim();
            }
        }
    }

    public void setBorderWidth(int width) {
        // This setter takes dp and converts it, whereas setButtonRadius takes px unchanged.
        this.mBorderWidth = dpToPx(width);
    }

    public void setButtonRadius(float radius) {
        this.mButtonRadius = radius;
    }

    public void setCurrentText(CharSequence charSequence) {
        this.mText = charSequence;
        DownloadProgressButton.this.invalidate();
    }

    public void setEnableLight(boolean enableLight) {
        mEnableLight = enableLight;
    }

    public void setLightLength(Float fadeLen) {
        this.mLightLength = fadeLen;
    }

    public void setLightLengthCallback(LightLengthCallback lightLengthCallback) {
        this.lightLengthCallback = lightLengthCallback;
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.mMinProgress = minProgress;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setMyText(String text) {
        this.mText = text;
        DownloadProgressButton.this.invalidate();
    }

    public void setMyTextSize(int size) {
        this.mTextSize = dpToPx(size);
        mTextPaint.setTextSize(mTextSize);
        DownloadProgressButton.this.invalidate();
    }

    public void setProgress(float progress) {
        // Only stores the value; it shows up at the next redraw.
        this.mProgress = progress;
    }

    @Override
    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    public void setTextCoverColor(int textCoverColor) {
        this.mTextCoverColor = textCoverColor;
    }

    public void setmEndBgColor(int mEndBgColor) {
        this.mEndBgColor = mEndBgColor;
    }

    public void setmEndColor(int mEndColor) {
        this.mEndColor = mEndColor;
    }

    public void setmStartBgColor(int mStartBgColor) {
        this.mStartBgColor = mStartBgColor;
    }

    public void setmStartColor(int mStartColor) {
        this.mStartColor = mStartColor;
    }

    public void startLightAnim() {
        if (!mEnableLight) {
            return;
        }
        if (isLighting) {
            return;
        }
        if (handler == null) {
            // Using the main looper keeps every tick, and every lightLengthCallback call, on the
            // UI thread, whichever thread starts the light.
            handler = new Handler(Looper.getMainLooper());
        }else {
            // Clears anything still pending on this handler so that only one tick chain exists.
            stopLightAnim();
        }
        if (isLighting) {
            return;
        }
        // When the view is not visible, nothing is posted and isLighting stays false, so a later
        // attach or visibility change can start the light.
        if (getVisibility() == View.VISIBLE) {
            handler.postDelayed(mLightRunnable,mLightInterval);
            isLighting = true;
        }
    }

    public void stopLightAnim() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isLighting = false;
    }

    public interface LightLengthCallback {
        /**
         * Receives the new light length in px after each tick, on the main thread.
         */
        void onLightLengthChanged(Float curLightLen);
    }
}
