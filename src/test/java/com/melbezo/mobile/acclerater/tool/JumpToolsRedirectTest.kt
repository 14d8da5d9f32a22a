/*
 * Checks how JumpTools.handleRedirect turns a redirect type and its content into a started
 * activity, read back from the application's started-activity queue. It returns true only when it
 * starts something. APP_PAGE names an app screen, INNER_H5 opens the in-app web page and OUTER_H5
 * sends an ACTION_VIEW intent. NO_REDIRECT, unknown types and content it cannot resolve return
 * false and start nothing.
 */
package com.melbezo.mobile.acclerater.tool

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JumpToolsRedirectTest {

    /**
     * nextStartedActivity removes the intent it returns, so each call reads the next start and
     * null means none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun serverLinksOpenTheScreenTheyName() {
        assertTrue(JumpTools.handleRedirect("APP_PAGE", "member_vip"))
        assertEquals("com.melbezo.mobile.acclerater.v.PayV2Activity", nextStarted()?.component?.className)

        // "game_acc:12" is split at the colon: 12 goes into page_jump_id, and ParamIsImmediateAcc
        // is false, so the screen opens without starting a boost.
        assertTrue(JumpTools.handleRedirect("APP_PAGE", "game_acc:12"))
        val acc = nextStarted()!!
        assertEquals("com.melbezo.mobile.acclerater.v.AccelerateActivity", acc.component?.className)
        assertEquals(12, acc.getIntExtra("page_jump_id", -1))
        assertFalse(acc.getBooleanExtra("ParamIsImmediateAcc", true))

        assertTrue(JumpTools.handleRedirect("INNER_H5", "https://h5.example/help"))
        val web = nextStarted()!!
        assertEquals("com.melbezo.mobile.acclerater.v.CommWebActivity", web.component?.className)
        // The URL is passed through unchanged as the web screen's ParamWebUrl.
        assertEquals("https://h5.example/help", web.getStringExtra("ParamWebUrl"))

        assertTrue(JumpTools.handleRedirect("OUTER_H5", "https://h5.example/out"))
        val out = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://h5.example/out", out.dataString)
    }

    @Test
    fun noRedirectOrUnknownContentOpensNothing() {
        // NO_REDIRECT opens nothing even with valid page content.
        assertFalse(JumpTools.handleRedirect("NO_REDIRECT", "member_vip"))
        assertFalse(JumpTools.handleRedirect("APP_PAGE", ""))
        assertFalse(JumpTools.handleRedirect("APP_PAGE", "no_such_page"))
        // A game id that is not a number is rejected rather than opening the screen.
        assertFalse(JumpTools.handleRedirect("APP_PAGE", "game_acc:x"))
        assertFalse(JumpTools.handleRedirect("SOMETHING", "not a link"))
        // None of the calls above left a started activity in the queue.
        assertNull(nextStarted())
    }
}
