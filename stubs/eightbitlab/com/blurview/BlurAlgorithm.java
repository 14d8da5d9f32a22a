// Stand-in for BlurView's (com.github.Dimezis:BlurView) BlurAlgorithm: the blur engine a controller draws with.
package eightbitlab.com.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface BlurAlgorithm {

    Bitmap blur(Bitmap bitmap, float blurRadius);

    void destroy();

    boolean canModifyBitmap();

    Bitmap.Config bitmapConfig();

    float scaleFactor();

    void render(Canvas canvas, Bitmap bitmap);
}
