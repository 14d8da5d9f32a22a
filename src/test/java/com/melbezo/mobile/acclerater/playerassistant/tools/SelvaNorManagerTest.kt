package com.melbezo.mobile.acclerater.playerassistant.tools

import org.robolectric.RuntimeEnvironment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelvaNorManagerTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun toolStateIsKeptPerGameAndTool() {
        val manager = SelvaNorManager.getInstance()
        assertFalse(manager.isToolSwitchChecked(7, "translate"))
        manager.setToolSwitchChecked(7, "translate", true)
        assertTrue(manager.isToolSwitchChecked(7, "translate"))
        assertFalse(manager.isToolSwitchChecked(8, "translate"))
        assertFalse(manager.isToolSwitchChecked(7, "scope"))

        // setting a tool's language again replaces it; other tools keep theirs
        manager.setToolTargetLanCode(7, "translate", "en")
        manager.setToolTargetLanCode(7, "ocr", "ru")
        manager.setToolTargetLanCode(7, "translate", "ar")
        val lans = manager.getToolTargetLanConfig(7).associate { it.toolKey to it.lanCode }
        assertEquals(mapOf("translate" to "ar", "ocr" to "ru"), lans)
        assertTrue(manager.getToolTargetLanConfig(8).isEmpty())
    }
}
