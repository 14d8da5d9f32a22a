/*
 * Clips content to a rounded rectangle whose corner radius, in dp, comes from the given corner
 * style.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import style.CornerStyle

fun Modifier.styleBackground(style: CornerStyle): Modifier = clip(
    RoundedCornerShape(style.radius().dp)
)
