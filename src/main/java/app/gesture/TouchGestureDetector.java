/*
 * Turns Android MotionEvents into drag, fling and scale callbacks on a GestureListener.
 * onTouchEvent passes multi-pointer events to a ScaleGestureDetector, which forwards finite scale
 * factors. It sends every event to handleTouch, which follows one active pointer. The position,
 * the drag flag and the VelocityTracker persist between events, so events must arrive in order,
 * starting from ACTION_DOWN.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final float minFlingVelocity;
    private final float touchSlop;

    private VelocityTracker velocityTracker;
    /**
     * -1 means no pointer is down. activePointerIndex is worked out from this id at the end of
     * each handleTouch, so the lookups inside handleTouch use the index found for the previous
     * event.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private GestureListener listener;

    TouchGestureDetector(Context context, GestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false on a NaN or infinite factor lets the scale detector keep
                // accumulating rather than treat this step as consumed. Negative factors are
                // dropped but still count as handled.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                if (scaleFactor >= 0) {
                    TouchGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    private float getPointerX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getPointerY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                // Movements are added only at down, while dragging, and at up, so the velocity
                // ignores motion inside the slop.
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                lastX = getPointerX(ev);
                lastY = getPointerY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getPointerX(ev);
                float y = getPointerY(ev);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Until dragging starts, lastX and lastY stay at the down position, so the
                    // slop is measured from there. With a slop of 8, dx 6 and dy 6 give a distance
                    // of about 8.49, so dragging starts and the first onDrag carries (6, 6).
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging && velocityTracker != null) {
                    lastX = getPointerX(ev);
                    lastY = getPointerY(ev);
                    velocityTracker.addMovement(ev);
                    // 1000 gives pixels per second. A fling needs either axis at or above the
                    // minimum, and both velocities are passed negated.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Gets the index of the pointer that went up; an action of 0x0106 gives index 1.
                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // The active pointer went up; continue with the other one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    // Resetting the position to the remaining pointer stops the next move from
                    // jumping.
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }
        // Pointer indices can change between events, so the index is looked up again by id. With
        // no active pointer, id 0 is used.
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException from either path is swallowed, and the event still
            // counts as handled.
            if (ev.getPointerCount() > 1)
                scaleDetector.onTouchEvent(ev);
            return handleTouch(ev);
        } catch (IllegalArgumentException ex) {
            return true;
        }
    }
}
