/*
 * Lifecycle callbacks for a popup view: creation, show, offset changes, state changes, back press,
 * dismissal and detach.
 */
package app.popup;

import com.lxj.xpopup.core.BasePopupView;

public interface PopupEventListener {
    void onCreated(BasePopupView popupView);

    boolean onBackPressed(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void onOffsetChanged(BasePopupView popupView, int offset, float fraction, boolean forward);

    void onStateChanged(BasePopupView popupView, int state);

    void onDismiss(BasePopupView popupView);

    void onDetach(BasePopupView popupView);

    void onBeforeDismiss(BasePopupView popupView);

    void onAfterShow(BasePopupView popupView);

}
