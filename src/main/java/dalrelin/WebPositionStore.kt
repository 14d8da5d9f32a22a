/*
 * Stores the web panel's dragged position in MMKV under keys separate from the ball's. Panel and
 * ball therefore keep their own positions for the same game and URL.
 */
package dalrelin

import com.tencent.mmkv.MMKV
import floatconfig.PositionCallback
import com.blankj.utilcode.util.BarUtils

/**
 * 按 gameId 独立持久化
 */
class WebPositionStore(private val gameId: Int, private val targetWebUrl: String) :
    PositionCallback {
    /**
     * Called with the new coordinates, which are written as two separate entries for x and y.
     */
    override fun savePosition(x: Float, y: Float) {
        MMKV.defaultMMKV().encode("position_x_float_web_tool_float_web_${gameId}${targetWebUrl}", x)
        MMKV.defaultMMKV().encode("position_y_float_web_tool_float_web_${gameId}${targetWebUrl}", y)
    }

    override val isDraggable: Boolean
        get() = true

    /**
     * x falls back to 0, the left edge, until a position has been saved.
     */
    override val positionX: Float
        get() = MMKV.defaultMMKV().decodeFloat(
            "position_x_float_web_tool_float_web_${gameId}${targetWebUrl}",
            0.toFloat()
        )

    /**
     * The y default is just below the status bar, unlike the ball's fixed 100dp.
     */
    override val positionY: Float
        get() = MMKV.defaultMMKV().decodeFloat(
            "position_y_float_web_tool_float_web_${gameId}${targetWebUrl}",
            BarUtils.getStatusBarHeight().toFloat()
        )
}
