/*
 * Shows a sight image as a floating overlay window through WindowManager, styled from per-game
 * saved preferences. The constructor runs init, which builds one set of window params that every
 * later start reuses. Each start closes any earlier overlay, inflates the layout, applies the
 * icon, color, alpha and size stored for gameId, attaches the drag listener if move is set, and
 * adds the view. The drag listener moves the window by editing those shared params, so a dragged
 * position carries over to the next start on the same helper.
 */
package com.qy.target;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qy.target.util.PreUtils;
import com.qy.target.util.UIUtils;

class TargetHelper {

    private static final int REQUEST_DIALOG_PERMISSION = 1002;

    private Activity activity;
    private LayoutInflater inflater;
    private WindowManager wm;
    private WindowManager.LayoutParams layoutParams;
    private ImageView iv_target;
    /**
     * Read only inside buildFloatWindow, so isMove must come before start to take effect.
     */
    private boolean move = true;
    private int gameId;
    private View floatWindowView;
    /**
     * Set true after addView succeeds; close sets it false even when removal throws.
     */
    public boolean isShowing = false;

    /**
     * No window is shown until start; init runs here, so the window service must be available from
     * the activity now.
     */
    public TargetHelper(Activity act,int gameId) {
        this.activity = act;
        this.gameId = gameId;
        init();
    }


    /**
     * Removes the overlay from an earlier start before inflating a new one.
     */
    private void buildFloatWindow() {
        close();
        floatWindowView = inflater.inflate(R.layout.target_layout, null, false);
        iv_target = floatWindowView.findViewById(R.id.iv_target);
        initData(activity, iv_target);
        if (move) {
            floatWindowView.setOnTouchListener(new FloatingOnTouchListener());
        } else {
            floatWindowView.setOnTouchListener(null);
        }
        // layoutParams is the same object the touch listener edits, so the view reappears where it
        // was last dragged.
        wm.addView(floatWindowView, layoutParams);
        isShowing = true;
    }



    /**
     * Tracks the last raw screen position and adds each move's delta to the window's x and y.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x, y;
        private int downX, downY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //使用屏幕坐标（getRawX），而非View内坐标（getX）
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    //记录按下位置，用于抬起时判断是否移动了
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //使用屏幕坐标（getRawX），而非View内坐标（getX）
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    //这里记录一下偏移量
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    //再次赋值
                    x = nowX;
                    y = nowY;
                    //用偏移量来修改view的坐标
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;

                    //通知WindowManager更新该view坐标
                    wm.updateViewLayout(view, layoutParams);
                    //处理了就消耗事件
                    return true;
                case MotionEvent.ACTION_UP:
                    // Consumes the up event when the finger ended at least 5 px from the down
                    // point on either axis; e.g. down at x=100, up at x=103 with the same y
                    // returns false, so it passes on as a tap.
                    if ((Math.abs((int) event.getRawX() - downX) >= 5)
                            || (Math.abs((int) event.getRawX() - downX) <= -5)
                            || (Math.abs((int) event.getRawY() - downY) >= 5)
                            || (Math.abs((int) event.getRawY() - downY) <= -5)) {
                        // 拖拽等移动手势
                        return true;
                    }
                    return false;
            }
            // Other actions, such as cancel, are not consumed.
            return false;
        }

    }

    private void init() {
        inflater = LayoutInflater.from(activity.getApplicationContext());
        wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and later use TYPE_APPLICATION_OVERLAY in place of the deprecated TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;//设置window type
        layoutParams.format = PixelFormat.RGBA_8888;   //设置图片格式，效果为背景透明
        // NOT_FOCUSABLE leaves key input with the app below; NOT_TOUCH_MODAL lets touches outside
        // the overlay reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.

                FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;//设置悬浮窗口长宽数据
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private void initData(Activity activity, ImageView position) {
        // Keys end with gameId so each game keeps its own style; stored values 1 to 5 pick an icon
        // and any other value falls back to icon_sight_1.
        int positionImgRes = PreUtils.getInt(activity, "position_img_re_" + gameId, 1);
        int resourceId;
        switch (positionImgRes) {
            case 1:
            default:
                resourceId = R.drawable.icon_sight_1;
                break;
            case 2:
                resourceId = R.drawable.icon_sight_2;
                break;
            case 3:
                resourceId = R.drawable.icon_sight_3;
                break;
            case 4:
                resourceId = R.drawable.icon_sight_4;
                break;
            case 5:
                resourceId = R.drawable.icon_sight_5;
                break;
        }

        int color = PreUtils.getInt(activity, "position_color_" + gameId, Color.WHITE);
        // Size and alpha are stored as floats and truncated toward zero, so 40.9 becomes 40.
        int size = (int) PreUtils.getFloat(activity, "position_size_" + gameId, 40);
        int alpha = (int) PreUtils.getFloat(activity, "position_alpha_" + gameId, 178);
        setSample(this.activity, position, resourceId, color, alpha, size);
    }


    private void setSample(Activity activity, ImageView position, int positionImgRes, int color, int alpha, int size) {
        UIUtils.setImageResWithColor(position, positionImgRes, color, alpha);
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(position.getLayoutParams());
        // This local shadows the window params field, so only the image view's size changes, never
        // the overlay window.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        // Width and height both take size, making the image a size by size square in pixels.
        layoutParams.height = size;
        layoutParams.width = size;
        position.setLayoutParams(layoutParams);
    }


    /**
     * A removal failure is swallowed and leaves floatWindowView set; the next buildFloatWindow
     * overwrites it.
     */
    public void close() {
        if (floatWindowView != null) {
            try {
                wm.removeView(floatWindowView);
                floatWindowView = null;
            } catch (Exception e) {
            }
        }
        isShowing = false;
    }

    public void isMove(boolean move) {
        this.move = move;
    }

    /**
     * Each call rereads the preferences, so it picks up style changes saved since the last start.
     */
    public void start() {
        buildFloatWindow();
    }

}
