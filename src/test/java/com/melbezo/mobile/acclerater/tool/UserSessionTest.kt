/*
 * Checks that UserManager keeps a signed-in session across a process restart and that the VIP
 * state comes from the stored expand info. saveUser and the test write into MMKV. restart() clears
 * UserManager's cached fields by reflection, so each later read must come back from storage. Every
 * test starts through the same reset, so the cache left by one test never leaks into the next.
 */
package com.melbezo.mobile.acclerater.tool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {

    /** A new process starts with empty in-memory fields and reads the session back from MMKV. */
    private fun restart() {
        // These names must match UserManager's private fields; after a rename, getDeclaredField
        // throws NoSuchFieldException. The object itself is passed as the instance to set.
        listOf("loginUser", "expandInfo").forEach { name ->
            UserManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(UserManager, null)
        }
    }

    /** Each test starts from an empty store, so the object's cached session is dropped too. */
    @Before
    fun freshProcess() = restart()

    @Test
    fun signedInUserSurvivesARestartAndLogoutEndsIt() {
        assertFalse(UserManager.isLoggedIn())
        UserManager.saveUser("u-1", "a@b.example", "token-1", "Ann", "555", syncAccount = false)

        // From here on, every value the test checks has to be read back from storage, not from the
        // object's memory.
        restart()
        assertTrue(UserManager.isLoggedIn())
        assertEquals("u-1", UserManager.id)
        assertEquals("Ann", UserManager.name)
        assertEquals("token-1", UserManager.Credentials.token)
        assertTrue(UserManager.checkLogin(false, false))

        // The second restart proves that logout cleared the stored session and not only the cached
        // one.
        UserManager.logout()
        restart()
        assertFalse(UserManager.isLoggedIn())
        assertNull(UserManager.token)
        assertFalse(UserManager.checkLogin(false, false))
    }

    @Test
    fun aSubscriptionWinsOverATrialOnAnotherDevice() {
        UserManager.saveUser("u-3", null, "token-3", "Cy", null, syncAccount = false)
        // Expiry is in epoch seconds, one hour ahead; for example, now at 1_000_000_000 ms gives
        // 1_000_000 + 3600 = 1_003_600.
        val future = System.currentTimeMillis() / 1000 + 3600
        val info = com.google.gson.Gson().fromJson(
            """{"mobile_trail_info":{"device_id":"other","expire_at":$future},"mobile_subscription_info":{"expire_at":$future}}""",
            com.melbezo.mobile.acclerater.model.UserExpandInfoBean::class.java
        )
        // Writes the expand info under the key UserManager reads, as Gson JSON, so the restart
        // that follows loads it.
        com.tencent.mmkv.MMKV.defaultMMKV().encode("KeyUserExpandInfo", com.google.gson.Gson().toJson(info))
        restart()
        // The trial belongs to another device and a subscription is present, so the subscription
        // type is chosen.
        assertEquals(UserManager.VipType.MOBILE_SUB_VIP, UserManager.userType)
        assertTrue(UserManager.isAccelerationAllowed())
        // The time comes back in milliseconds: 1_003_600 s gives 1_003_600_000, here for the trial
        // type.
        assertEquals(future * 1000, UserManager.getRemainingTime(UserManager.VipType.MOBILE_TRAIL_VIP))
    }

    @Test
    fun noExpandInfoMeansNoRightAndNoExpiry() {
        // With no expand info stored, the user has no type, no acceleration right, and -1 as
        // remaining time.
        UserManager.saveUser("u-2", null, "token-2", "Bo", null, syncAccount = false)
        assertFalse(UserManager.isAccelerationAllowed())
        assertNull(UserManager.userType)
        assertEquals(-1L, UserManager.getRemainingTime(UserManager.VipType.MOBILE_SUB_VIP))
    }
}
