/*
 * Checks CipherHelper's encrypt and decode as a pair. Encrypting gives upper-case hex that decodes
 * back to the text only with the same key. Empty, odd-length, non-hex or key-less input yields an
 * empty string rather than an exception.
 */
package com.melbezo.mobile.acclerater.tool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CipherHelperTest {

    @Test
    fun encryptedTextDecodesBackWithTheSameKeyOnly() {
        val key = "1234"
        val hex = CipherHelper.instance.encrypt(key, "https://dl.example/game.apk")
        assertTrue(hex.matches(Regex("[0-9A-F]+")))
        assertEquals("https://dl.example/game.apk", CipherHelper.instance.decode(key, hex))
        // A different key must not give the original text back.
        assertTrue(CipherHelper.instance.decode("9999", hex) != "https://dl.example/game.apk")
    }

    @Test
    fun emptyOrMalformedInputGivesEmptyText() {
        assertEquals("", CipherHelper.instance.encrypt("1234", ""))
        // "ABC" has an odd number of hex digits, and "ZZ" is not hex at all; both decode to "".
        assertEquals("", CipherHelper.instance.decode("1234", "ABC"))
        assertEquals("", CipherHelper.instance.decode("1234", "ZZ"))
        assertEquals("", CipherHelper.instance.decode(null, "00"))
    }
}
