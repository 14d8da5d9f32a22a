/*
 * Persists the floating ball's dragged position in MMKV so the float window builder can restore it
 * through PositionCallback. The x and y values are kept as separate entries, with gameId and
 * targetWebUrl appended to each key, so every game and URL pair keeps its own ball position.
 */
package dalrelin

import com.tencent.mmkv.MMKV
import floatconfig.PositionCallback
import com.blankj.utilcode.util.SizeUtils

/**
 * Handed to the ball's builder in DalreLinToolHelper. The library reads positionX and positionY
 * from it and reports drags back through savePosition.
 */
class BallPositionStore(private val gameId: Int, private val targetWebUrl: String) :
    PositionCallback {
    override fun savePosition(x: Float, y: Float) {
        MMKV.defaultMMKV().encode("position_x_float_web_tool_float_ball_${gameId}${targetWebUrl}", x)
        MMKV.defaultMMKV().encode("position_y_float_web_tool_float_ball_${gameId}${targetWebUrl}", y)
    }

    override val isDraggable: Boolean
        get() = true

    override val positionX: Float
        get() = MMKV.defaultMMKV().decodeFloat(
            "position_x_float_web_tool_float_ball_${gameId}${targetWebUrl}",
            0.toFloat()
        )

    override val positionY: Float
        get() {
            // Until the ball is first dragged, y falls back to 100dp converted to pixels and x
            // falls back to 0, the left edge.
            return MMKV.defaultMMKV().decodeFloat(
                "position_y_float_web_tool_float_ball_${gameId}${targetWebUrl}",
                SizeUtils.dp2px(100f).toFloat()
            )
        }
}
