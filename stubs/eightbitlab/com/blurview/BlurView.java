// Stand-in for BlurView's (com.github.Dimezis:BlurView) BlurView: a FrameLayout that draws the blurred content behind it.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    BlurController blurController = new NoOpController();

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (blurController.draw(canvas)) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        blurController.updateBlurViewSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        blurController.setBlurAutoUpdate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        blurController.setBlurAutoUpdate(false);
    }

    // Blurs what rootView draws behind this view with the given algorithm; the returned settings chain on.
    public BlurViewFacade setupWith(ViewGroup rootView, BlurAlgorithm algorithm) {
        blurController.destroy();
        // The overlay colour is always transparent here, whereas BlurView uses the
        // blurOverlayColor set in the layout, which these constructors never read.
        blurController = new PreDrawBlurController(this, rootView, Color.TRANSPARENT, algorithm);
        return blurController;
    }
}
