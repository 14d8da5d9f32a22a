package eightbitlab.com.blurview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import blur.BlurSettings;

/**
 * Does nothing. Setters only return this, and d returns true, as c_2 does for ordinary canvases.
 */
class b_2 implements a_2 {

    @Override
    public BlurSettings setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    @Override
    public BlurSettings setFrameClearDrawable(Drawable windowBackground) {
        return this;
    }

    @Override
    public BlurSettings setBlurEnabled(boolean enabled) {
        return this;
    }

    @Override
    public BlurSettings setBlurRadius(float radius) {
        return this;
    }

    @Override
    public void c() {

    }

    @Override
    public boolean d(Canvas canvas) {
        return true;
    }

    @Override
    public void destroy() {

    }
}
