/*
 * Wraps an Android Dialog around one content view, either passed in or inflated from a layout id,
 * and builds a new Dialog on every show call. All three show methods run the same steps: pick a
 * default or themed Dialog, set touch-outside cancelling, request no title, set the content, size
 * the window, apply any animation, then show. The latest dialog is kept in bv, which getWindow,
 * isShowing, setCancelable and dismissBottomView act on. setAnimation has to be called before a
 * show to take effect, and getWindow needs a show first because bv is only assigned there.
 */
package com.qy.target.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述: 弹窗封装类
 */
public class CenterDialog {
    /**
     * Dialog from the most recent show call; null until one runs and replaced by each later call.
     */
    public Dialog bv;
    private Context context;
    private int theme;
    private View convertView;
    private boolean isTop = false;
    /**
     * Window animation resource; 0 means none is set and the window keeps its theme default.
     */
    private int animationStyle;

    /**
     * 初始化dialog跟style
     */
    public CenterDialog(Context context, int theme, View v) {
        this.theme = theme;
        this.context = context;
        this.convertView = v;
    }

    /**
     * 初始化dialog跟style
     */
    public CenterDialog(Context context, int theme, int layoutId) {
        this.theme = theme;
        this.context = context;
        // Inflated with no parent, so the root view is not attached to any container until a
        // dialog sets it as content.
        this.convertView = View.inflate(context, layoutId, null);
    }

    /**
     * @param cancel true, dissdialog when touch outside 点击屏幕时,dismiss dialog
     *               false,not.
     * @param width  尺寸  百分比
     */
    public void showBottomView(boolean cancel, int width) {
        // Theme 0 falls back to the Dialog constructor that uses the context's default dialog
        // theme.
        if (theme == 0) {
            bv = new Dialog(context);
        } else {
            bv = new Dialog(context, theme);
        }
        bv.setCanceledOnTouchOutside(cancel);
        // With no window there is nothing to size or show, so the dialog is created but never
        // shown.
        if (bv.getWindow() == null) {
            return;
        }
        // Window features must be requested before setContentView, which is why this comes first;
        // requesting them afterwards throws.
        bv.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bv.setContentView(convertView);
        Window dialogWindow = bv.getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Width is a percentage of the display width, e.g. 1080 px and width 80 gives 1080 * 80 /
        // 100 = 864 px; multiplying first avoids the integer division 80 / 100 = 0.
        p.width = d.getWidth() * width / 100;
        if (animationStyle != 0) {
            dialogWindow.setWindowAnimations(animationStyle);
        }
        dialogWindow.setAttributes(p);
        bv.show();
    }

    /**
     * @param cancel true, dissdialog when touch outside 点击屏幕时,dismiss dialog
     *               false,not.
     * @param width  尺寸  百分比
     * @param block  true,拦截键盘事件,false,不拦截键盘事件.
     */
    public void showBottomView(boolean cancel, int width, boolean block) {
        if (theme == 0) {
            bv = new Dialog(context);
        } else {
            bv = new Dialog(context, theme);
        }
        // When block is true, the listener returns true for both key down and key up, so it
        // consumes every key event, including back, and the dialog cannot be cancelled by keys.
        if (block) {
            bv.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // Clears any key listener so keys get the dialog's normal handling.
            bv.setOnKeyListener(null);
        }
        bv.setCanceledOnTouchOutside(cancel);
        if (bv.getWindow() == null) {
            return;
        }
        bv.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bv.setContentView(convertView);
        Window dialogWindow = bv.getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth() * width / 100;
        if (animationStyle != 0) {
            dialogWindow.setWindowAnimations(animationStyle);
        }
        dialogWindow.setAttributes(p);
        bv.show();
    }

    /**
     * Needs a prior show call, since bv is only assigned there.
     */
    public Window getWindow() {
        return bv.getWindow();
    }

    public void dismissBottomView() {
        if (bv != null) {
            bv.dismiss();
        }
    }

    public View getView() {
        return convertView;
    }

    /**
     * Reports false before the first show, when no dialog exists yet.
     */
    public boolean isShowing() {
        if (bv != null) {
            return bv.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 设置动画效果
     */
    public void setAnimation(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setTopIfNecessary() {
        isTop = true;
    }

    /**
     * @param cancel true, dissdialog when touch outside 点击屏幕时,dismiss dialog
     *               false,not.
     *               点满父窗口
     */
    public void showViewFillParent(boolean cancel) {
        // Same build steps as showBottomView, but the window is stretched to match its parent in
        // both directions instead of taking a width percentage.
        if (theme == 0) {
            bv = new Dialog(context);
        } else {
            bv = new Dialog(context, theme);
        }
        bv.setCanceledOnTouchOutside(cancel);
        if (bv.getWindow() == null) {
            return;
        }
        bv.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        bv.setContentView(convertView);
        Window mWindow = bv.getWindow();
        WindowManager mWindowManager = mWindow.getWindowManager();
        View mDecorView = mWindow.getDecorView();
        @SuppressWarnings("deprecation")
        Display mDisplay = mWindowManager.getDefaultDisplay();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Zeroing the decor view's bounds and padding removes the theme's inset around the
        // content, so the content can reach the window edges.
        mDecorView.setBottom(0);
        mDecorView.setTop(0);
        mDecorView.setLeft(0);
        mDecorView.setRight(0);
        mDecorView.setPadding(0, 0, 0, 0);
        if (animationStyle != 0) {
            mWindow.setWindowAnimations(animationStyle);
        }
        mWindow.setAttributes(mLayoutParams);
        bv.show();
    }

    /**
     * Acts only on the current dialog: before any show it does nothing, and a later show builds a
     * new dialog that does not keep this setting.
     */
    public void setCancelable(boolean cancelable) {
        if (bv != null) {
            bv.setCancelable(cancelable);
        }
    }
}
