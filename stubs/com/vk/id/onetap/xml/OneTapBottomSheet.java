// Stand-in for com.vk.id.onetap.xml.OneTapBottomSheet (VK ID sign-in, a service not rebuilt): the view only.
package com.vk.id.onetap.xml;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The sign-in sheet's place in the layout; it shows nothing of its own. */
public class OneTapBottomSheet extends FrameLayout {

    public OneTapBottomSheet(Context context) {
        this(context, null);
    }

    public OneTapBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
