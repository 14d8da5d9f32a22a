package eightbitlab.com.blurview;

import android.graphics.Canvas;

import blur.BlurSettings;

/**
 * Contract shared by the working blur controller c_2 and the do-nothing b_2.
 */
interface a_2 extends BlurSettings {

    // Draws the blurred content onto the given canvas
    boolean d(Canvas canvas);

    void destroy();

    // Rebuilds the blur for the current view size
    void c();
}
