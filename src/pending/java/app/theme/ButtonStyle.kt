/*
 * Defines a closed set of button appearances, each a fixed bundle of theme enums, border colours
 * and auxiliary style, with only corners, size and elevation chosen by the caller. The border
 * front colour is always derived from the chosen size through borderColorOf, so changing the size
 * also changes the border. Because the class is sealed, a when over ButtonStyle can cover all four
 * subclasses without an else branch.
 */
package app.theme

import app.auxiliary.AuxStyle
import app.border.BorderColor
import app.border.PaletteColor
import app.style.CornersStyle
import app.style.ElevationStyle
import app.style.SizeStyle
import app.style.borderColorOf

/**
 * Every property is fixed at construction; the subclasses differ only in the arguments they pass
 * up.
 */
public sealed class ButtonStyle(
    public val background: ThemeColor,
    public val tone: Tone,
    public val shadowMode: ShadowMode,
    public val borderColor: BorderColor,
    public val brightness: Brightness,
    public val auxStyle: AuxStyle,
    public val cornersStyle: CornersStyle,
    public val sizeStyle: SizeStyle,
    public val elevationStyle: ElevationStyle,
) {
    /**
     * Same values as BlueStyle, but each caller-chosen part has a default, so DefaultStyle() gives
     * Plain corners, MEDIUM_44 size and Plain elevation.
     */
    public class DefaultStyle(
        cornersStyle: CornersStyle = CornersStyle.Plain,
        sizeStyle: SizeStyle = SizeStyle.MEDIUM_44,
        elevationStyle: ElevationStyle = ElevationStyle.Plain,
    ) : ButtonStyle(
        background = ThemeColor.BLUE,
        tone = app.theme.Tone.LIGHT,
        shadowMode = ShadowMode.NONE,
        borderColor = BorderColor(
            backColor = PaletteColor.WHITE,
            frontColor = borderColorOf(sizeStyle),
        ),
        brightness = Brightness.LIGHT,
        auxStyle = AuxStyle.LIGHT,
        cornersStyle = cornersStyle,
        sizeStyle = sizeStyle,
        elevationStyle = elevationStyle,
    )

    public class BlueStyle(
        cornersStyle: CornersStyle,
        sizeStyle: SizeStyle,
        elevationStyle: ElevationStyle,
    ) : ButtonStyle(
        background = ThemeColor.BLUE,
        tone = Tone.LIGHT,
        shadowMode = ShadowMode.NONE,
        borderColor = BorderColor(
            backColor = PaletteColor.WHITE,
            frontColor = borderColorOf(sizeStyle),
        ),
        brightness = Brightness.LIGHT,
        auxStyle = AuxStyle.LIGHT,
        cornersStyle = cornersStyle,
        sizeStyle = sizeStyle,
        elevationStyle = elevationStyle,
    )

    /**
     * The transparent variants use a BLUE border back colour instead of WHITE; this one pairs it
     * with LIGHT tone, shadow, brightness and auxiliary style.
     */
    public class TransparentLightStyle(
        cornersStyle: CornersStyle,
        sizeStyle: SizeStyle,
        elevationStyle: ElevationStyle,
    ) : ButtonStyle(
        background = ThemeColor.TRANSPARENT,
        tone = Tone.LIGHT,
        shadowMode = ShadowMode.LIGHT,
        borderColor = BorderColor(
            backColor = PaletteColor.BLUE,
            frontColor = borderColorOf(sizeStyle),
        ),
        brightness = Brightness.LIGHT,
        auxStyle = AuxStyle.LIGHT,
        cornersStyle = cornersStyle,
        sizeStyle = sizeStyle,
        elevationStyle = elevationStyle,
    )

    /**
     * Differs from TransparentLightStyle only in its four DARK settings: tone, shadow, brightness
     * and auxiliary style.
     */
    public class TransparentDarkStyle(
        cornersStyle: CornersStyle,
        sizeStyle: SizeStyle,
        elevationStyle: ElevationStyle,
    ) : ButtonStyle(
        background = ThemeColor.TRANSPARENT,
        tone = Tone.DARK,
        shadowMode = ShadowMode.DARK,
        borderColor = BorderColor(
            backColor = PaletteColor.BLUE,
            frontColor = borderColorOf(sizeStyle),
        ),
        brightness = Brightness.DARK,
        auxStyle = AuxStyle.DARK,
        cornersStyle = cornersStyle,
        sizeStyle = sizeStyle,
        elevationStyle = elevationStyle,
    )
}
