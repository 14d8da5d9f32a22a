package style

import androidx.compose.ui.graphics.Color
import app.theme.Tone

/**
 * Maps DARK and LIGHT to the results of Color.a() and Color.f().
 */
fun Tone.toColor() = when (this) {
    Tone.DARK -> Color.a()
    Tone.LIGHT -> Color.f()
}
