/*
 * Robolectric tests of VpnEventStore's static accessors on the application context. A stop flag
 * written as a string reads back as a boolean under another key, and removeKeys clears it. Absent
 * values read as -1 for ints and null for longs and strings. A null context makes reads return
 * nothing and makes writes do nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK reads the flags the VPN service writes into VpnEventStore, and tolerates a context it does not have yet. */
@RunWith(RobolectricTestRunner.class)
public class VpnEventStoreSdkTest {

    @Test
    public void stopFlagWrittenByServiceIsSeenBySdk() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(VpnEventStore.getBoolean(context, VpnEventStore.KEY_SYS_VPN_CLOSE));
        // what TeldaRexService does on revoke / forced offline
        VpnEventStore.putString(context, VpnEventStore.stopFlagKey, "YES");
        assertTrue(VpnEventStore.getBoolean(context, VpnEventStore.KEY_SYS_VPN_CLOSE));
        assertFalse(VpnEventStore.getBoolean(context, VpnEventStore.KEY_SYS_PURE_CLOSE));
        // Removing keyFirst and keySecond clears the stop flag, so one of those two names reaches
        // the same entry as stopFlagKey.
        VpnEventStore.removeKeys(context, VpnEventStore.keyFirst, VpnEventStore.keySecond);
        assertNull(VpnEventStore.getString(context, VpnEventStore.stopFlagKey));
    }

    @Test
    public void missingValuesAndMissingContext() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, VpnEventStore.getInt(context, "QyAccOkGameId"));
        // A missing long reads as null rather than a number, so callers can tell an unset value
        // from 0.
        assertNull(VpnEventStore.getLong(context, "QyAccStartTimestamp"));
        VpnEventStore.putLong(context, "QyAccStartTimestamp", 42L);
        assertEquals(Long.valueOf(42L), VpnEventStore.getLong(context, "QyAccStartTimestamp"));
        // before init the SDK has no application: reads give nothing, writes are dropped
        VpnEventStore.putString(null, "QyUserToken", "t");
        // The value written with a null context was dropped, so this read finds nothing as well.
        assertNull(VpnEventStore.getString(null, "QyUserToken"));
        assertEquals(-1, VpnEventStore.getInt(null, "QyAccOkGameId"));
    }
}
