/*
 * Callback with a no-argument start event and move updates carrying a dialog height and two
 * margins.
 */
package app.popup;

/**
 * 移动位置监听接口
 */
public interface PositionListener {
    void onStart();

    void onMove(int dialogHeight, float leftMargin, float imageTopMargin);
}
