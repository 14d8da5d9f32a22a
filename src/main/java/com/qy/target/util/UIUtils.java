/*
 * Static helpers for screen and image handling: converting dp to pixels, checking right-to-left
 * layout, reading the full display size, and tinting a drawable for an ImageView.
 */
package com.qy.target.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 描述: 获取屏幕的宽高  || dp-> px的转换 ||
 */
public class UIUtils {

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isLayoutRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL;
    }


    public static Integer[] getWidthAndHeight(Window window) {
        if (window == null) {
            // Callers must check for null before indexing, because a null window returns null and
            // not an array.
            return null;
        }
        Integer[] integers = new Integer[2];
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics measures the whole display, including areas taken by system bars, so
        // index 0 is the width and index 1 the height in pixels.
        display.getRealMetrics(displayMetrics);
        int widthpixels = displayMetrics.widthPixels;
        int heightpixels = displayMetrics.heightPixels;
        integers[0] = widthpixels;
        integers[1] = heightpixels;
        return integers;
    }

    public static void setImageResWithColor(ImageView imageView, int resId, int color, int alpha) {
        // mutate gives this drawable its own state, so the tint and alpha do not change other
        // drawables loaded from the same resource; alpha is in the 0 to 255 range.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(imageView.getContext(), resId).mutate());
        DrawableCompat.setTint(drawable, color);
        drawable.setAlpha(alpha);
        drawable.mutate();
        imageView.setImageDrawable(drawable);
    }
}
