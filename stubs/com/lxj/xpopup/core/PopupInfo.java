// Stand-in for com.lxj.xpopup.core.PopupInfo (XPopup, not served): the options a Builder sets.
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public boolean isDestroyOnDismiss = false;
    public Boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public Boolean enableDrag = true;
    public boolean isViewMode = false;
    public boolean isDarkTheme = false;
    public PopupAnimation popupAnimation = null;
    public XPopupCallback xPopupCallback;
    public int maxWidth = 0;
    public int navigationBarColor = 0;
    public boolean hasBlurBg = false;
    public Boolean autoDismiss = true;
}
