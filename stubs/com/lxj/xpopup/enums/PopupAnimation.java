// Stand-in for com.lxj.xpopup.enums.PopupAnimation (XPopup, not served).
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter,
    TranslateAlphaFromLeft, TranslateAlphaFromRight, TranslateAlphaFromTop, TranslateAlphaFromBottom,
    TranslateFromLeft, TranslateFromRight, TranslateFromTop, TranslateFromBottom,
    ScrollAlphaFromLeft, ScrollAlphaFromRight, ScrollAlphaFromTop, ScrollAlphaFromBottom,
    NoAnimation
}
