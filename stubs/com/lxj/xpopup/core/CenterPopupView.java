// Stand-in for com.lxj.xpopup.core.CenterPopupView (XPopup, not served): a popup in the window's centre.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(@NonNull Context context) {
        super(context);
    }

    /** As XPopup: the popup's container is as wide as the window up to 80 % of the screen width unless the popup says otherwise; its layout lies in the container's centre. */
    @Override
    protected int getMaxWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }
}
