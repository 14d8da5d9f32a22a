package provider

import et.f0_2

interface FontProvider {
    fun getDefaultFont(): f0_2
}
