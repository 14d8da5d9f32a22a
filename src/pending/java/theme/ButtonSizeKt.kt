/*
 * Maps each ButtonSize to a label spacing, label padding, icon size, icon spacing and icon offset,
 * and wraps two of these as Modifier extensions. Each when has no else branch, so a new ButtonSize
 * constant stops compilation until every mapping handles it. Text values pass through
 * TextUnitFactory as Long, and dp values through DpFactory as Float.
 */
package theme

import androidx.compose.foundation.layout.j_2
import androidx.compose.foundation.layout.m_2
import design.ButtonSize
import ui.Modifier
import unit.DpFactory
import unit.TextUnitFactory

/**
 * Values follow the size band rather than the exact height, e.g. SMALL_36 and SMALL_38 both give
 * 14.
 */
fun ButtonSize.getLabelSpacing(): Long {
    return TextUnitFactory.fromInt(
        when (this) {
            ButtonSize.DEFAULT,
            ButtonSize.MEDIUM_40,
            ButtonSize.MEDIUM_42,
            ButtonSize.MEDIUM_44,
            ButtonSize.MEDIUM_46 -> 16

            ButtonSize.SMALL_32,
            ButtonSize.SMALL_34,
            ButtonSize.SMALL_36,
            ButtonSize.SMALL_38 -> 14

            ButtonSize.LARGE_48,
            ButtonSize.LARGE_50,
            ButtonSize.LARGE_52,
            ButtonSize.LARGE_54,
            ButtonSize.LARGE_56 -> 17
        }
    )
}

/**
 * Each band sits above its getLabelSpacing value: four more for small and medium, five more for
 * large (17 to 22).
 */
fun ButtonSize.getLabelPadding(): Long {
    return TextUnitFactory.fromInt(
        when (this) {
            ButtonSize.DEFAULT,
            ButtonSize.MEDIUM_40,
            ButtonSize.MEDIUM_42,
            ButtonSize.MEDIUM_44,
            ButtonSize.MEDIUM_46 -> 20

            ButtonSize.SMALL_32,
            ButtonSize.SMALL_34,
            ButtonSize.SMALL_36,
            ButtonSize.SMALL_38 -> 18

            ButtonSize.LARGE_48,
            ButtonSize.LARGE_50,
            ButtonSize.LARGE_52,
            ButtonSize.LARGE_54,
            ButtonSize.LARGE_56 -> 22
        }
    )
}

/**
 * The argument to m_2.h is getIconSize converted by DpFactory, so SMALL_34 gives 34.
 */
fun Modifier.withLabelPadding(style: ButtonSize): Modifier {
    return m_2.h(this, DpFactory.fromInt(style.getIconSize()))
}

/**
 * Returns a plain Int equal to the constant's number; DEFAULT shares MEDIUM_44's 44.
 */
fun ButtonSize.getIconSize(): Int {
    return when (this) {
        ButtonSize.DEFAULT,
        ButtonSize.MEDIUM_44 -> 44

        ButtonSize.SMALL_32 -> 32
        ButtonSize.SMALL_34 -> 34
        ButtonSize.SMALL_36 -> 36
        ButtonSize.SMALL_38 -> 38
        ButtonSize.MEDIUM_40 -> 40
        ButtonSize.MEDIUM_42 -> 42
        ButtonSize.MEDIUM_46 -> 46
        ButtonSize.LARGE_48 -> 48
        ButtonSize.LARGE_50 -> 50
        ButtonSize.LARGE_52 -> 52
        ButtonSize.LARGE_54 -> 54
        ButtonSize.LARGE_56 -> 56
    }
}

/**
 * Small and medium constants pair up, e.g. SMALL_36 and MEDIUM_40 both give 6; from MEDIUM_44 at 8
 * each two-unit step adds one, reaching 14 at LARGE_56.
 */
internal fun ButtonSize.getIconSpacing(): Float {
    return DpFactory.fromInt(
        when (this) {
            ButtonSize.DEFAULT,
            ButtonSize.MEDIUM_44 -> 8

            ButtonSize.MEDIUM_42,
            ButtonSize.SMALL_38 -> 7

            ButtonSize.MEDIUM_40,
            ButtonSize.SMALL_36 -> 6

            ButtonSize.MEDIUM_46 -> 9
            ButtonSize.SMALL_34 -> 5
            ButtonSize.SMALL_32 -> 4
            ButtonSize.LARGE_48 -> 10
            ButtonSize.LARGE_50 -> 11
            ButtonSize.LARGE_52 -> 12
            ButtonSize.LARGE_54 -> 13
            ButtonSize.LARGE_56 -> 14
        }
    )
}

/**
 * The argument to j_2.g is getIconSpacing, e.g. 8 for DEFAULT.
 */
fun Modifier.withIconSize(style: ButtonSize): Modifier {
    return j_2.g(this, style.getIconSpacing())
}

/**
 * Only two values: SMALL constants give 24, and every other constant, DEFAULT included, gives 28.
 */
internal fun ButtonSize.getIconOffset(): Float {
    return DpFactory.fromInt(
        when (this) {
            ButtonSize.DEFAULT,
            ButtonSize.MEDIUM_44,
            ButtonSize.MEDIUM_40,
            ButtonSize.MEDIUM_42,
            ButtonSize.MEDIUM_46,
            ButtonSize.LARGE_48,
            ButtonSize.LARGE_50,
            ButtonSize.LARGE_52,
            ButtonSize.LARGE_54,
            ButtonSize.LARGE_56 -> 28

            ButtonSize.SMALL_38,
            ButtonSize.SMALL_36,
            ButtonSize.SMALL_34,
            ButtonSize.SMALL_32 -> 24
        }
    )
}
