/*
 * Maps a country code to true only for "RU" in any letter case; null gives false.
 */
package com.melbezo.mobile.acclerater.tool

class CountryRuCheck(
    private val callback:  (Boolean) -> Unit
) : (String?) -> Unit {
    override fun invoke(s: String?) {
        callback.invoke("RU".equals(s, ignoreCase = true))
    }
}
