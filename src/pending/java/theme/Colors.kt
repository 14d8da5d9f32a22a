/*
 * Maps each color mode, dark or light, to a Compose Color.
 */
package theme

import androidx.compose.ui.graphics.Color
import style.ColorMode

fun ColorMode.toColor() = when (this) {
    ColorMode.DARK -> Color.a()
    ColorMode.LIGHT -> Color.f()
}
