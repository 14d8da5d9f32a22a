/*
 * Resolves a Brightness to its palette color. It must be called from composition because it reads
 * colorResource.
 */
package style

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.theme.Brightness
import palette.Colors

// 获取主题颜色
@Composable
fun Brightness.themeColor(): Color = when (this) {
    Brightness.DARK -> colorResource(Colors.darkTheme)
    Brightness.LIGHT -> colorResource(Colors.lightTheme)
}
