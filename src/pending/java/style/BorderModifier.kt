/*
 * Adds a 1 dp rounded border whose color depends on the shadow mode. composed lets colorResource
 * be read during composition, and the corner radius comes from CornersStyle in dp.
 */
package style

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.theme.ShadowMode
import palette.Colors
import shape.CornersStyle

// 根据不同的阴影样式设置边框
fun Modifier.borderModifier(
    style: ShadowMode,cornersStyle: CornersStyle
): Modifier = composed {
    when (style) {
        // NONE returns the modifier unchanged, with no border. DARK and LIGHT differ only in
        // color.
        ShadowMode.NONE -> this
        ShadowMode.DARK -> border(
            1.dp,
            colorResource(Colors.darkBorder),
            shape = RoundedCornerShape(cornersStyle.cornerRadius().dp)
        )
        ShadowMode.LIGHT -> border(
            1.dp,
            colorResource(Colors.lightBorder),
            shape = RoundedCornerShape(cornersStyle.cornerRadius().dp)
        )
    }

}
