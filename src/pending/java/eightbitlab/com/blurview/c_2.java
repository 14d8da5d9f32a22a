package eightbitlab.com.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import blur.BlurCanvas;
import blur.BlurEngine;
import blur.BlurSettings;

final class c_2 implements a_2 {
    private final BlurEngine blurImpl;
    final BlurView e;
    private final ViewGroup rootView;
    private boolean initialized;
    private Bitmap blurBitmap;
    private BlurCanvas blurCanvas;
    private float blurRadius = 16f;
    private Drawable frameClearDrawable;
    private int overlayColor;

    private final int[] parentLocation = new int[2];
    private final int[] blurViewLocation = new int[2];
    /**
     * Recaptures the background before every frame. Returning true lets that frame's draw go
     * ahead.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            j();
            return true;
        }
    };
    private boolean blurEnabled = true;

    c_2(
            @NonNull BlurView view,
            @NonNull ViewGroup rootView,
            int overlayColor,
            BlurEngine BlurImpl) {
        this.rootView = rootView;
        e = view;
        this.overlayColor = overlayColor;
        blurImpl = BlurImpl;
        // The render-node engine needs a Context for the software fallback it builds inside
        // render.
        if (BlurImpl instanceof d_2) {
            ((d_2) BlurImpl).f(view.getContext());
        }

        int measuredWidth = e.getMeasuredWidth();
        int measuredHeight = e.getMeasuredHeight();
        h(measuredWidth, measuredHeight);
    }

    private void applyBlur() {
        blurBitmap = blurImpl.blur(blurBitmap, blurRadius);

        // An engine that returns a different bitmap needs the canvas rebound to it. Otherwise the
        // next capture would draw into the stale one.
        if (!blurImpl.canModifyBitmap()) {
            blurCanvas.setBitmap(blurBitmap);
        }
    }

    private void syncCanvasPosition() {
        rootView.getLocationOnScreen(parentLocation);
        e.getLocationOnScreen(blurViewLocation);

        // Worked example: the blur view is at screen (100,300) and the root is at (0,100), so
        // left=100 and top=200. The view is 600x300 and the bitmap is 100x50, so both scales are
        // 6. The translate is (-16.7,-33.3) and the scale is 1/6. This puts the view's area of the
        // root at the bitmap origin, at bitmap size.
        int left = blurViewLocation[0] - parentLocation[0];
        int top = blurViewLocation[1] - parentLocation[1];

        float scaleY = (float) e.getHeight() / blurBitmap.getHeight();
        float scaleX = (float) e.getWidth() / blurBitmap.getWidth();

        blurCanvas.translate(-left / scaleX, -top / scaleY);
        blurCanvas.scale(1f / scaleX, 1f / scaleY);
    }

    @Override
    public BlurSettings setBlurAutoUpdate(boolean enabled) {
        // Removing first means enabling twice never registers the listener twice.
        rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (enabled) {
            rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        return this;
    }

    @Override
    public BlurSettings setFrameClearDrawable(Drawable windowBackground) {
        this.frameClearDrawable = windowBackground;
        return this;
    }

    @Override
    public void c() {
        h(e.getMeasuredWidth(), e.getMeasuredHeight());
    }

    @Override
    public boolean d(Canvas canvas) {
        if (blurEnabled && initialized) {
            // The capture pass draws the root, and this view with it, into a BlurCanvas. Skipping
            // here keeps the blur out of its own source.
            if (canvas instanceof BlurCanvas) {
                return false;
            } else {
                float scaleX = (float) e.getWidth() / blurBitmap.getWidth();
                float scaleY = (float) e.getHeight() / blurBitmap.getHeight();

                // The save and restore keep the scale off the overlay, which must fill the whole
                // unscaled canvas.
                canvas.save();
                canvas.scale(scaleX, scaleY);
                blurImpl.render(canvas, blurBitmap);
                canvas.restore();

                if (overlayColor != Color.TRANSPARENT) {
                    canvas.drawColor(overlayColor);
                }
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        setBlurAutoUpdate(false);
        blurImpl.destroy();
        // Clearing the flag makes j and d stop touching the bitmap after the engine is destroyed.
        initialized = false;
    }

    @Override
    public BlurSettings setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        // Disabling also stops the per-frame recapture. The invalidate redraws the view without
        // the blur.
        setBlurAutoUpdate(enabled);
        e.invalidate();
        return this;
    }

    @Override
    public BlurSettings setBlurRadius(final float radius) {
        // The new radius only applies at the next capture in j.
        blurRadius = radius;
        return this;
    }

    void h(int width, int height) {
        // Auto update is switched on regardless of blurEnabled. j still checks that flag.
        setBlurAutoUpdate(true);
        final e_2 dimensionScaler = new e_2(blurImpl.scaleFactor());

        // Nothing is drawn when the scaled size leaves nothing to blur
        if (dimensionScaler.b(width, height)) {
            e.setWillNotDraw(true);
            return;
        } else {
            e.setWillNotDraw(false);
        }

        final e_2.a_2 scaledDimensions = dimensionScaler.d(width, height);
        final int bitmapWidth = scaledDimensions.a;
        final int bitmapHeight = scaledDimensions.b;

        // A new bitmap and canvas are built on every call, sized to the scaled dimensions.
        blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, blurImpl.bitmapConfig());
        blurCanvas = new BlurCanvas(blurBitmap);
        initialized = true;

        // Capturing at once means the first draw already has blurred content.
        j();
    }

    void j() {
        if (blurEnabled && initialized) {
            // Without a clear drawable, the reused bitmap is erased so the previous frame cannot
            // show through transparent areas.
            if (frameClearDrawable == null) {
                blurBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                frameClearDrawable.draw(blurCanvas);
            }

            // The save and restore stop the translate and scale from accumulating across frames on
            // the reused canvas.
            blurCanvas.save();
            syncCanvasPosition();

            rootView.draw(blurCanvas);

            blurCanvas.restore();

            applyBlur();
        }
    }
}
