/*
 * Returns the Color2 light or dark value that matches the mode; callable only from composable
 * code.
 */
package theme

import androidx.compose.runtime.Composable
import design.ThemeMode
import graphics.Color2

@Composable
internal fun ThemeMode.getThemeColor(): Long {
    return when (this) {
        ThemeMode.LIGHT -> Color2.Companion.light()
        ThemeMode.DARK -> Color2.Companion.dark()
    }
}
