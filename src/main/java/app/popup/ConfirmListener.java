/*
 * Single-method callback that is handed a text string on confirmation.
 */
package app.popup;

/**
 * 确定监听接口
 */
public interface ConfirmListener {
    void onConfirm(String text);
}
