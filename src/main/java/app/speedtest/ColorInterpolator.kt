package app.speedtest

import android.graphics.Color

/**
 * Both colours are mutable through the setters, so a shared instance changes every later
 * interpolate result once either end is reset.
 */
open class ColorInterpolator(private var startColor: Int, private var endColor: Int) {

    fun setStartColor(startColor: Int) {
        this.startColor = startColor
    }

    fun setEndColor(endColor: Int) {
        this.endColor = endColor
    }

    // Blends start and end colour channel by channel; radio is the share of the end colour, alpha is always opaque.
    fun interpolate(radio: Float): Int {
        val startRed = Color.red(startColor)
        val startBlue = Color.blue(startColor)
        val startGreen = Color.green(startColor)

        val endRed = Color.red(endColor)
        val endGreen = Color.green(endColor)
        val endBlue = Color.blue(endColor)

        // Adding 0.5 before toInt rounds to nearest for non-negative values, e.g. start red 0, end
        // red 255, radio 0.5 gives 128.
        val red = startRed + ((endRed - startRed) * radio + 0.5)
        val green = startGreen + ((endGreen - startGreen) * radio + 0.5)
        val blue = startBlue + ((endBlue - startBlue) * radio + 0.5)

        // Channels are not clamped, so radio outside 0..1 can give values outside 0..255.
        return Color.argb(255, red.toInt(), green.toInt(), blue.toInt())
    }
}
