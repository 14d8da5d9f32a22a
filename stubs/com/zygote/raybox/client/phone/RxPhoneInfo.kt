// Stand-in for the RayBox engine's fake phone settings (com.zygote.raybox.client.phone.RxPhoneInfo).
package com.zygote.raybox.client.phone

class RxPhoneInfo {
    var systemLanguage: String? = null
    var systemCountry: String? = null
    var systemTimeZone: String? = null

    override fun toString() = "RxPhoneInfo(language=$systemLanguage, country=$systemCountry, timeZone=$systemTimeZone)"
}
