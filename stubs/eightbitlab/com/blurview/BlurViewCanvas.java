// Stand-in for BlurView's (com.github.Dimezis:BlurView) BlurViewCanvas: marks the canvas the background is captured on.
package eightbitlab.com.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BlurViewCanvas extends Canvas {
    public BlurViewCanvas(Bitmap bitmap) {
        super(bitmap);
    }
}
