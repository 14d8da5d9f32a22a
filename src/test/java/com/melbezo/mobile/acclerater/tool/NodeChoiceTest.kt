/*
 * Checks that a boost picks the zone's node with the smallest measured ping delay. Two local UDP
 * nodes answer, one after 80 ms and one at once, and the node the boost stores on the selected
 * zone is read back. Sign-in, the game and the looper wait come from a BoostFlowTest instance,
 * while this class starts its own BackendRule.
 */
package com.melbezo.mobile.acclerater.tool

import backend.BackendRule
import com.melbezo.mobile.acclerater.v.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** The boost's node choice: the zone's nodes are pinged and sorted by their measured delay. */
@RunWith(RobolectricTestRunner::class)
class NodeChoiceTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /** A node on 127.0.0.1:[port] that answers each UDP ping after [delayMillis]. */
    private fun node(port: Int, delayMillis: Long) = DatagramSocket(port, InetAddress.getByName("127.0.0.1")).also { socket ->
        Thread {
            val buffer = ByteArray(64)
            while (!socket.isClosed) {
                // Holds each reply for delayMillis before echoing it, and that hold is what the
                // boost measures as delay.
                runCatching { DatagramPacket(buffer, buffer.size).also { socket.receive(it); Thread.sleep(delayMillis); socket.send(it) } }
            }
        }.apply { isDaemon = true }.start()
    }

    /** Zone 11 lists Asia-1 (port 20011) before Asia-2 (port 20012); Asia-1 answers slower, so Asia-2 is taken. */
    @Test
    fun theBoostTakesTheZonesNodeWithTheLeastMeasuredDelay() {
        val boost = BoostFlowTest()
        boost.signIn()
        // Both nodes stay open until the boost has chosen, then use closes them.
        node(20011, 80).use { node(20012, 0).use {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val game = boost.game(1001, 11)
            AccAccelerateManager.getInstance().startAccWithSource(game, act = activity)
            // Waits until the boost has stored a node on the selected zone.
            boost.awaitOnMain(20_000) { game.selectedZoneInfo?.selectedNode != null }
            val chosen = game.selectedZoneInfo!!.selectedNode!!
            assertEquals("Asia-2", chosen.host_name)
            // Must be below the 80 ms the slower node adds; the message shows the measured value
            // on failure.
            assertTrue("measured ${chosen.delay}", chosen.delay!! < 80)
        } }
    }
}
