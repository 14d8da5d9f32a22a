// Stand-in for com.lxj.xpopup.core.CenterPopupView (XPopup, not served): a popup in the window's centre.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(@NonNull Context context) {
        super(context);
    }

    /** As XPopup: at most 80 % of the screen width unless the popup says otherwise. */
    @Override
    protected int getMaxWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
    }
}
