/*
 * Button background choice: solid BLUE or TRANSPARENT, fixed per ButtonStyle subclass.
 */
package app.theme

public enum class ThemeColor {
    BLUE,
    TRANSPARENT,
}
