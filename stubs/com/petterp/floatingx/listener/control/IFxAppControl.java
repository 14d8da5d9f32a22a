// Stand-in for FloatingX (io.github.petterpx:floatingx, not served here): control of an installed float window.
package com.petterp.floatingx.listener.control;

import android.view.View;

public interface IFxAppControl {
    void show();

    void hide();

    boolean isShow();

    /** removes the window and uninstalls it */
    void cancel();

    View getView();

    void move(float x, float y, boolean useAnimation);
}
