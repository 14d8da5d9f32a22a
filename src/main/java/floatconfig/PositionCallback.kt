/*
 * FloatWindowFactory.build reads the start position and the drag flag, and calls savePosition
 * after each finished drag.
 */
package floatconfig

/** Where a float window starts, whether it may be dragged, and where a finished drag leaves it. */
interface PositionCallback {
    fun savePosition(x: Float, y: Float)
    val isDraggable: Boolean
    val positionX: Float
    val positionY: Float
}
