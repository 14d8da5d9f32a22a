/*
 * Maps the short language codes that the API uses to the locale language tags the app uses,
 * through one fixed lookup table.
 */
package com.melbezo.mobile.acclerater.tool

object ApiLanguageMap {
    private val languageMap = mapOf(
        "cht" to "zh#Hant",
        "zh" to "zh",
        "kor" to "ko",
        "en" to "en",
        "fra" to "fr",
        "ru" to "ru",
        "de" to "de",
        "it" to "it",
        "spa" to "es",
        "fil" to "tl",
        "vie" to "vi",
        "hu" to "hu",
        "bul" to "bg",
        "pt" to "pt",
        "tr" to "tr",
        "rom" to "ro",
        "ara" to "ar",
        "jp" to "ja",
        "cs" to "cs",
        "fin" to "fi",
        "pl" to "pl",
        "ukr" to "uk",
        "dan" to "da",
        "el" to "el",
        "slo" to "sl",
        "th" to "th",
        "nl" to "nl",
        "est" to "et",
        "swe" to "sv"
    )

    fun mapApiLanguage(apiLan: String): String {
        // Lookup is exact and case-sensitive, so any code not in the table, such as "EN" or "ja",
        // returns an empty string instead of null.
        return languageMap[apiLan] ?: ""
    }
}
