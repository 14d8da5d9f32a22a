/*
 * Enables backup hosts for one main host and feeds page-load errors to handleWebLoadUrlError. Each
 * failure of a page URL retries it on the next backup with path and query kept. A failure on the
 * last backup gives up once, and a failing image URL does neither.
 */
package com.qy.req.requester

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupDomainSwitchTest {

    @Test
    fun eachFailureOfAHostMovesToTheNextBackupUntilTheListEnds() {
        val requester = QyReqRequester.getInstance()
        // The second backup ends in a slash, yet the expected retry URL has no doubled slash
        // before the path.
        requester.enableBackupDomainAbility(
            hashMapOf("https://h5m.accel.example" to "CLIENT_H5_M"),
            hashMapOf("CLIENT_H5_M" to arrayListOf("https://h5m-b1.accel.example", "https://h5m-b2.accel.example/"))
        )
        val retried = mutableListOf<String>()
        var givenUp = 0
        val fail = { url: String ->
            requester.handleWebLoadUrlError(-2, "host unreachable", url, null, { retried.add(it) }, { givenUp++ })
        }

        fail("https://h5m.accel.example/pay/index?lang=en")
        // Failing the URL that was just retried walks the chain: the first backup leads to the
        // second, then the second has no successor, which counts one give-up.
        fail(retried.last())
        fail(retried.last())
        // a failing image is not a page: no switch
        fail("https://h5m.accel.example/img/logo.png")

        assertEquals(
            listOf("https://h5m-b1.accel.example/pay/index?lang=en", "https://h5m-b2.accel.example/pay/index?lang=en"),
            retried
        )
        assertEquals(1, givenUp)
    }
}
