/*
 * Used where no blurring is wanted. Callers keep chaining the facade setters and calling draw,
 * resize and destroy, and nothing changes.
 */
package eightbitlab.com.blurview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Does nothing. Setters only return this, and d returns true, as PreDrawBlurController does for ordinary canvases.
 */
class NoOpController implements BlurController {

    @Override
    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        // Returning this keeps setter chains intact while the value is dropped.
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(Drawable windowBackground) {
        return this;
    }

    @Override
    public BlurViewFacade setBlurEnabled(boolean enabled) {
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        return this;
    }

    /**
     * No bitmap is held, so there is nothing to resize.
     */
    @Override
    public void updateBlurViewSize() {

    }

    @Override
    public boolean draw(Canvas canvas) {
        return true;
    }

    @Override
    public void destroy() {

    }
}
