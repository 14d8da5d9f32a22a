/*
 * Shadow choice for a button: none, dark or light shadow.
 */
package app.theme

public enum class ShadowMode {
    NONE,
    DARK,
    LIGHT,
}
