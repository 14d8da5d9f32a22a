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
        VpnEventStore store = VpnEventStore.INSTANCE;
        assertFalse(VpnEventStoreExtKt.getBoolean(store, context, VpnEventStoreExtKt.getKEY_SYS_VPN_CLOSE(store)));
        // what TeldaRexService does on revoke / forced offline
        VpnEventStore.putString(context, VpnEventStore.stopFlagKey, "YES");
        assertTrue(VpnEventStoreExtKt.getBoolean(store, context, VpnEventStoreExtKt.getKEY_SYS_VPN_CLOSE(store)));
        assertFalse(VpnEventStoreExtKt.getBoolean(store, context, VpnEventStoreExtKt.getKEY_SYS_PURE_CLOSE(store)));
        VpnEventStoreExtKt.removeKeys(store, context, VpnEventStoreExtKt.getKeyFirst(store), VpnEventStoreExtKt.getKeySecond(store));
        assertNull(VpnEventStore.getString(context, VpnEventStore.stopFlagKey));
    }

    @Test
    public void missingValuesAndMissingContext() {
        Context context = RuntimeEnvironment.getApplication();
        VpnEventStore store = VpnEventStore.INSTANCE;
        assertEquals(-1, VpnEventStoreExtKt.getInt(store, context, "QyAccOkGameId"));
        assertNull(VpnEventStoreExtKt.getLong(store, context, "QyAccStartTimestamp"));
        VpnEventStoreExtKt.putLong(store, context, "QyAccStartTimestamp", 42L);
        assertEquals(Long.valueOf(42L), VpnEventStoreExtKt.getLong(store, context, "QyAccStartTimestamp"));
        // before init the SDK has no application: reads give nothing, writes are dropped
        VpnEventStoreExtKt.putString(store, null, "QyUserToken", "t");
        assertNull(VpnEventStoreExtKt.getString(store, null, "QyUserToken"));
        assertEquals(-1, VpnEventStoreExtKt.getInt(store, null, "QyAccOkGameId"));
    }
}
