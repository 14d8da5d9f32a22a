/*
 * Callbacks through which TouchGestureDetector reports drag, fling and pinch-scale gestures.
 */
package app.gesture;

interface GestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
