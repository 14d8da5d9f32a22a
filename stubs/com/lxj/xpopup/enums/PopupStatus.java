// Stand-in for com.lxj.xpopup.enums.PopupStatus (XPopup, not served).
package com.lxj.xpopup.enums;

public enum PopupStatus { Show, Showing, Dismiss, Dismissing }
