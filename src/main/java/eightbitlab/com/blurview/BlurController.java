/*
 * Extends the facade setters with the calls the view itself makes: draw each frame, rebuild after
 * a resize, and release at the end.
 */
package eightbitlab.com.blurview;

import android.graphics.Canvas;

import eightbitlab.com.blurview.BlurViewFacade;

/**
 * Contract shared by the working PreDrawBlurController and the do-nothing NoOpController.
 */
interface BlurController extends BlurViewFacade {

    // Draws the blurred content onto the given canvas
    boolean draw(Canvas canvas);

    /**
     * In PreDrawBlurController this stops auto update and releases the blur engine.
     */
    void destroy();

    // Rebuilds the blur for the current view size
    void updateBlurViewSize();
}
