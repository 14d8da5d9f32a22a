/*
 * Adds a 1 dp border colored from the dark or light theme color resource, with rounded corners of
 * the given style's radius. composed is needed because colorResource can only be read during
 * composition.
 */
package theme

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import style.CornerStyle
import style.ThemeStyle

fun Modifier.cornerBorder(style: ThemeStyle, cornersStyle: CornerStyle): Modifier = composed {
    when (style) {
        ThemeStyle.DARK -> {
            border(1.dp, colorResource(ThemeColors.DARK_BORDER),
                RoundedCornerShape(cornersStyle.radius().dp))
        }

        ThemeStyle.LIGHT -> {
            border(1.dp, colorResource(ThemeColors.LIGHT_BORDER), RoundedCornerShape(cornersStyle.radius().dp))
        }
    }
}
