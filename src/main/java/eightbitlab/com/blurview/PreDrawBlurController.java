/*
 * Keeps a small, blurred copy of what the root view draws behind the blur view, and paints it,
 * scaled back up, as that view's content. A pre-draw listener on the root calls updateBlur before
 * each frame: the bitmap is cleared, the root is drawn into it through a canvas shifted and shrunk
 * to the view's area, and the engine blurs it. draw then scales the result onto the real canvas
 * and adds the overlay color. Both steps do nothing until init has built a bitmap from a non-zero
 * scaled size; updateBlurViewSize reruns init after a resize.
 */
package eightbitlab.com.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

final class PreDrawBlurController implements BlurController {
    private final BlurAlgorithm blurImpl;
    /**
     * The blur view being served. Its size and screen position decide the capture area and the
     * scale.
     */
    final BlurView e;
    private final ViewGroup rootView;
    /**
     * Set by init once a bitmap exists and cleared by destroy. updateBlur and draw skip all work
     * while it is false.
     */
    private boolean initialized;
    private Bitmap blurBitmap;
    private BlurViewCanvas blurCanvas;
    /**
     * Default radius, used until setBlurRadius is called.
     */
    private float blurRadius = 16f;
    private Drawable frameClearDrawable;
    private int overlayColor;

    /**
     * Allocated once and refilled by every capture, so the per-frame position lookup allocates
     * nothing.
     */
    private final int[] parentLocation = new int[2];
    private final int[] blurViewLocation = new int[2];
    /**
     * Recaptures the background before every frame. Returning true lets that frame's draw go
     * ahead.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateBlur();
            return true;
        }
    };
    private boolean blurEnabled = true;

    PreDrawBlurController(
            @NonNull BlurView view,
            @NonNull ViewGroup rootView,
            int overlayColor,
            BlurAlgorithm BlurImpl) {
        this.rootView = rootView;
        e = view;
        this.overlayColor = overlayColor;
        blurImpl = BlurImpl;
        // The render-node engine needs a Context for the software fallback it builds inside
        // render.
        if (BlurImpl instanceof RenderEffectBlur) {
            ((RenderEffectBlur) BlurImpl).setContext(view.getContext());
        }

        // The measured size may still be zero before the first layout. init then only marks the
        // view as not drawing, and initialized stays false until updateBlurViewSize runs with a
        // real size.
        int measuredWidth = e.getMeasuredWidth();
        int measuredHeight = e.getMeasuredHeight();
        init(measuredWidth, measuredHeight);
    }

    private void applyBlur() {
        // The engine may return the same bitmap or a new one. Either way the field holds the
        // result that draw renders.
        blurBitmap = blurImpl.blur(blurBitmap, blurRadius);

        // An engine that returns a different bitmap needs the canvas rebound to it. Otherwise the
        // next capture would draw into the stale one.
        if (!blurImpl.canModifyBitmap()) {
            blurCanvas.setBitmap(blurBitmap);
        }
    }

    private void syncCanvasPosition() {
        // Both positions are on-screen, so their difference is the view's offset inside the root,
        // wherever the root itself sits.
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
    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        // Removing first means enabling twice never registers the listener twice.
        rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (enabled) {
            rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(Drawable windowBackground) {
        this.frameClearDrawable = windowBackground;
        return this;
    }

    @Override
    public void updateBlurViewSize() {
        init(e.getMeasuredWidth(), e.getMeasuredHeight());
    }

    @Override
    public boolean draw(Canvas canvas) {
        if (blurEnabled && initialized) {
            // The capture pass draws the root, and this view with it, into a BlurViewCanvas. Skipping
            // here keeps the blur out of its own source.
            if (canvas instanceof BlurViewCanvas) {
                return false;
            } else {
                // These undo the capture's downscale. A 300x120 view over a 50x20 bitmap gives 6
                // and 6, so the bitmap drawn at its own size covers the whole view.
                float scaleX = (float) e.getWidth() / blurBitmap.getWidth();
                float scaleY = (float) e.getHeight() / blurBitmap.getHeight();

                // The save and restore keep the scale off the overlay, which must fill the whole
                // unscaled canvas.
                canvas.save();
                canvas.scale(scaleX, scaleY);
                blurImpl.render(canvas, blurBitmap);
                canvas.restore();

                // Skipped for Color.TRANSPARENT, which would leave the pixels unchanged.
                if (overlayColor != Color.TRANSPARENT) {
                    canvas.drawColor(overlayColor);
                }
            }
        }
        // Every canvas other than the capture canvas gets true, also when blur is off or not yet
        // set up.
        return true;
    }

    @Override
    public void destroy() {
        // Unregisters the pre-draw listener, so the root stops calling updateBlur.
        setBlurAutoUpdate(false);
        blurImpl.destroy();
        // Clearing the flag makes updateBlur and draw stop touching the bitmap after the engine is destroyed.
        initialized = false;
    }

    @Override
    public BlurViewFacade setBlurEnabled(boolean enabled) {
        // draw and updateBlur both read this flag, so turning it off stops capture and drawing at
        // once.
        blurEnabled = enabled;
        // Disabling also stops the per-frame recapture. The invalidate redraws the view without
        // the blur.
        setBlurAutoUpdate(enabled);
        e.invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(final float radius) {
        // The new radius only applies at the next capture in updateBlur.
        blurRadius = radius;
        return this;
    }

    void init(int width, int height) {
        // Auto update is switched on regardless of blurEnabled. updateBlur still checks that flag.
        setBlurAutoUpdate(true);
        // The scaler takes the engine's scaleFactor, so the bitmap size depends on which engine
        // was passed in.
        final SizeScaler dimensionScaler = new SizeScaler(blurImpl.scaleFactor());

        // Nothing is drawn when the scaled size leaves nothing to blur
        if (dimensionScaler.isZeroSized(width, height)) {
            e.setWillNotDraw(true);
            return;
        } else {
            e.setWillNotDraw(false);
        }

        final SizeScaler.Size scaledDimensions = dimensionScaler.scale(width, height);
        final int bitmapWidth = scaledDimensions.width;
        final int bitmapHeight = scaledDimensions.height;

        // A new bitmap and canvas are built on every call, sized to the scaled dimensions.
        blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, blurImpl.bitmapConfig());
        // The capture canvas is a BlurViewCanvas so that draw can recognise it during the capture
        // pass.
        blurCanvas = new BlurViewCanvas(blurBitmap);
        initialized = true;

        // Capturing at once means the first draw already has blurred content.
        updateBlur();
    }

    void updateBlur() {
        if (blurEnabled && initialized) {
            // Without a clear drawable, the reused bitmap is erased so the previous frame cannot
            // show through transparent areas.
            if (frameClearDrawable == null) {
                blurBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                // The drawable goes in first, under the root's content, as the background for its
                // transparent areas.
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
