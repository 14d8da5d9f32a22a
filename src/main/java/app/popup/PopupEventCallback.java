/*
 * Base PopupEventListener whose callbacks mostly do nothing, so a subclass can override just the
 * events it needs. onBackPressed returns false, and the other methods from onCreated through
 * onBeforeDismiss have empty bodies.
 */
package app.popup;

import com.lxj.xpopup.core.BasePopupView;

public class PopupEventCallback implements PopupEventListener {
    @Override
    public void onCreated(BasePopupView popupView) {

    }

    @Override
    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    @Override
    public void onShow(BasePopupView popupView) {

    }

    @Override
    public void onOffsetChanged(BasePopupView popupView, int offset, float fraction, boolean forward) {

    }

    @Override
    public void onStateChanged(BasePopupView popupView, int state) {

    }

    @Override
    public void onDismiss(BasePopupView popupView) {

    }

    @Override
    public void onDetach(BasePopupView popupView) {

    }

    @Override
    public void onBeforeDismiss(BasePopupView popupView) {

    }

    @Override
    public void onAfterShow(BasePopupView popupView) {
        throw null;
    }

}
