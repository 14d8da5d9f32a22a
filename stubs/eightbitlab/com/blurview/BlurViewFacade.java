// Stand-in for BlurView's (com.github.Dimezis:BlurView) BlurViewFacade: the settings its callers chain after setupWith.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public interface BlurViewFacade {

    BlurViewFacade setBlurEnabled(boolean enabled);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);

    BlurViewFacade setFrameClearDrawable(Drawable windowBackground);

    BlurViewFacade setBlurRadius(float radius);
}
