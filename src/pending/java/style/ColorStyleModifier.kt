/*
 * Maps a ThemeColor to a palette color resource and paints it as the background. It uses composed
 * because colorResource must be read during composition.
 */
package style

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.colorResource
import app.theme.ThemeColor
import palette.Colors

// 根据颜色样式设置背景颜色
fun Modifier.styledBackground(style: ThemeColor): Modifier = composed {
    // The when is an expression over the enum, so any new ThemeColor value needs its own branch.
    val colorRes=when (style) {
        ThemeColor.BLUE -> Colors.blueBackground
        ThemeColor.TRANSPARENT -> Colors.transparentBackground
    }
    background(colorResource(colorRes))


}
