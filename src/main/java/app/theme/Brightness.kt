/*
 * Light or dark brightness value; each ButtonStyle subclass fixes one.
 */
package app.theme

public enum class Brightness {
    LIGHT,
    DARK,
}
