// Stand-in for com.lxj.xpopup.core.BottomPopupView (XPopup, not served): a popup on the window's bottom edge.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getContainerGravity() {
        // The popup can't be dragged down to dismiss it in this stub, unlike XPopup.
        return Gravity.BOTTOM;
    }
}
