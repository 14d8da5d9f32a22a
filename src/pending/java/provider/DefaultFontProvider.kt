package provider

import et.f0_2
import et.z0_2

/**
 * Supplies the font returned by z0_2.b() as the default.
 */
class DefaultFontProvider : FontProvider {
    override fun getDefaultFont(): f0_2 {
        return z0_2.b()
    }
}
