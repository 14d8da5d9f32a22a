/*
 * Dark or light tone value; each ButtonStyle subclass fixes one.
 */
package app.theme

public enum class Tone {
    DARK,
    LIGHT,
}
