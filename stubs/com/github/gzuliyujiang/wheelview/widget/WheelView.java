// Stand-in for com.github.gzuliyujiang.wheelview.widget.WheelView (AndroidPicker, not served): a vertical
// picker showing the selected item in the middle with its neighbours above and below; dragging selects.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private static final int VISIBLE_ABOVE_BELOW = 2;
    private final List<Object> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private float downY;
    private int downPosition;
    private OnWheelChangedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<?> items) {
        data.clear();
        if (items != null) data.addAll(items);
        position = Math.min(position, Math.max(0, data.size() - 1));
        invalidate();
    }

    public void setDefaultPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentPosition() {
        return position;
    }

    public <T> T getCurrentItem() {
        //noinspection unchecked
        return data.isEmpty() ? null : (T) data.get(position);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() / (2f * VISIBLE_ABOVE_BELOW + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = position;
                if (listener != null) listener.onWheelScrollStateChanged(this, 1);
                return true;
            case MotionEvent.ACTION_MOVE:
                int offset = Math.round((downY - event.getY()) / itemHeight());
                int p = Math.max(0, Math.min(downPosition + offset, data.size() - 1));
                if (p != position) {
                    position = p;
                    if (listener != null) listener.onWheelScrolled(this, offset);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onWheelScrollStateChanged(this, 0);
                    if (position != downPosition) listener.onWheelSelected(this, position);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        for (int i = -VISIBLE_ABOVE_BELOW; i <= VISIBLE_ABOVE_BELOW; i++) {
            int index = position + i;
            if (index < 0 || index >= data.size()) continue;
            paint.setColor(i == 0 ? 0xFFFFFFFF : 0x66FFFFFF);
            float y = (i + VISIBLE_ABOVE_BELOW) * h + h / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, y, paint);
        }
    }
}
