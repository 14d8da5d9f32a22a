/*
 * Robolectric tests that run TeldaRexService with the teldarex-lib native library loaded and check
 * what reaches the app side: progress on the SDK's listener, events on a binder callback, the
 * tunnel settings the service builds, and whether it stops itself. ShadowTunBuilder and
 * ShadowTunDescriptor make VpnService.Builder and ParcelFileDescriptor usable on the JVM.
 * ShadowTunBuilder keeps the last established builder in a static field that setUp clears, so each
 * test reads only its own tunnel. Listener and callback events are queued as strings, and
 * awaitEvent polls that queue while idling the main looper. Stops are checked by polling
 * isStoppedBySelf with sleeps, because they complete after a delay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;



import com.qy.library.common.DravoTiaProfile;
import com.qy.library.common.QyAccModel;
import com.qy.library.common.QyConnectionStatus;
import com.qy.library.common.Route;
import com.renvatec.dravotia.QyAccelerator;
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener;
import com.renvatec.teldarex.core.TeldaRexService;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nativelibs.NativeLibraries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/**
 * TeldaRexService alone, started with a profile, driven by the teldarex-lib stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TeldaRexServiceTest.ShadowTunBuilder.class, TeldaRexServiceTest.ShadowTunDescriptor.class})
public class TeldaRexServiceTest {

    /**
     * The OS side of the builder: the String forms go through Android's InetAddress.parseNumericAddress,
     * which the JVM lacks, allowed apps through the system's package service; establish() keeps
     * the settings and hands out a descriptor.
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowTunBuilder {
        /**
         * Volatile so the test thread sees a builder that establish() set on another thread. It is
         * null until some service establishes a tunnel.
         */
        static volatile VpnService.Builder established;
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
            return builder.addAddress(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
            return builder.addRoute(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws Exception {
            return builder.addDnsServer(InetAddress.getByName(address));
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) throws Exception {
            // Throws NameNotFoundException for a package the package manager does not know, as
            // Android's own method does; the returned info is discarded.
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            Object config = ReflectionHelpers.getField(builder, "mConfig");
            // The config's list starts out null, so it is created on the first allowed app and
            // later calls append to it.
            if (ReflectionHelpers.getField(config, "allowedApplications") == null) {
                ReflectionHelpers.setField(config, "allowedApplications", new ArrayList<String>());
            }
            ((List<String>) ReflectionHelpers.getField(config, "allowedApplications")).add(packageName);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            // Kept so the test can read mAddresses, mRoutes and mConfig after the service has
            // configured the tunnel.
            established = builder;
            // A new temp file opened read-write gives a real descriptor number in place of a tun
            // device.
            return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /** Hands the descriptor's number to the native side, which Robolectric's own shadow cannot. */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowTunDescriptor extends ShadowParcelFileDescriptor {
        @Implementation
        protected int detachFd() {
            // Gives the number getFd reports; nothing is detached here.
            return getFd();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    // Filled by the SDK listener and by the binder callback, and drained by awaitEvent.
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /** The SDK's listener, as the app's AccelerateListener hears it. */
    private final OnQyAccelerateSimpleListener listener = new OnQyAccelerateSimpleListener() {
        @Override
        public void onAccCurrentProgress(int progress, String curGamePkgName, String curGameZoneFlag) {
            events.add("progress:" + progress);
        }
    };

    @Before
    public void setUp() {
        NativeLibraries.load("teldarex-lib");
        // Cleared so a leftover builder from an earlier test cannot satisfy this test's checks.
        ShadowTunBuilder.established = null;
        QyAccelerator.getInstance().bindQyAccRelatedListener(listener);
    }

    @After
    public void tearDown() {
        QyAccelerator.getInstance().unbindQyAccRelatedListener(listener);
    }

    private DravoTiaProfile profile() {
        DravoTiaProfile profile = new DravoTiaProfile();
        profile.accFlag = QyAccModel.QyPub.name();
        profile.nodeIp = "127.0.0.1";
        profile.port = 7001;
        profile.ipNetGateway = new ArrayList<>();
        profile.ipNetGateway.add(new Route("10.20.0.0", "255.255.0.0"));
        profile.allowedAppsVpn.add(context.getPackageName());
        profile.logFolder = "vpn";
        profile.logFileName = "vpn_test";
        return profile;
    }

    // Polls for up to 6000 ms in 50 ms slices and idles the main looper each round so posted work
    // can run. Events that do not end with name are taken off the queue and lost, so a test must
    // await events in the order they arrive. It returns null on timeout, which then fails the
    // assertEquals it feeds.
    private String awaitEvent(String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && event.endsWith(name)) return event;
        }
        return null;
    }

    @Test
    public void sdkStartsServiceWithProfileAndHearsConnectedThroughItsBinder() throws Exception {
        QyAccelerator accelerator = QyAccelerator.getInstance();
        DravoTiaProfile profile = profile();
        // startGameAcc records the mode before startVpn; the SDK registers its callback under it
        VpnEventStore.putString(context, "QyAccLastAccMode", profile.accFlag);
        ServiceController<TeldaRexService> controller = Robolectric.buildService(TeldaRexService.class).create();
        TeldaRexService service = controller.get();
        // Makes bindService for TeldaRexService return this instance's binder, so the SDK talks to
        // the same service that the controller drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, TeldaRexService.class),
                service.onBind(new Intent("com.renvatec.libsdk.teldarex.START_SERVICE")));
        // A null prepare result means consent is already granted, so startVpn is expected to start
        // the service itself, as the next lines check.
        ShadowVpnService.setPrepareResult(null);

        accelerator.startVpn(profile, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TeldaRexService.class.getName(), started.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService, so the recorded intent is delivered by hand with
        // flags 0 and start id 1.
        controller.withIntent(started).startCommand(0, 1);

        assertEquals("progress:100", awaitEvent("progress:100"));
        assertEquals("QyAccSdkId", shadowOf(service).getLastForegroundNotification().getChannelId());
        VpnService.Builder builder = ShadowTunBuilder.established;
        Object config = ReflectionHelpers.getField(builder, "mConfig");
        assertEquals("[10.8.0.2/24]", ReflectionHelpers.getField(builder, "mAddresses").toString());
        assertEquals("[10.8.0.1]", ReflectionHelpers.getField(config, "dnsServers").toString());
        assertEquals("[" + context.getPackageName() + "]", ReflectionHelpers.getField(config, "allowedApplications").toString());
        // The default route goes into the tunnel, with the profile's 10.20.0.0/16 cut out of it.
        List<?> routes = ReflectionHelpers.getField(builder, "mRoutes");
        assertEquals(16, routes.size());
        for (Object route : routes) {
            assertFalse(route.toString(), route.toString().startsWith("10.20."));
        }

        accelerator.closeVpnService(false);
        // Waits up to 80 × 50 ms = 4 s for stopSelf.
        for (int i = 0; i < 80 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // mProfileMap holds one entry per started session, as the two-session test shows, so empty
        // means this session was removed.
        assertTrue(service.mProfileMap.isEmpty());
    }

    @Test
    public void binderNamesMeetAcrossTheProxyAndStopVpnEndsService() throws Exception {
        DravoTiaProfile profile = profile();
        ServiceController<TeldaRexService> controller = Robolectric.buildService(TeldaRexService.class,
                new Intent(context, TeldaRexService.class).putExtra("profile", profile)).create();
        TeldaRexService service = controller.get();
        // The SDK's process holds a Proxy: every call below is marshalled through the binder.
        GameAccController binder = new GameAccController.Proxy(
                service.onBind(new Intent("com.renvatec.libsdk.teldarex.START_SERVICE")));
        // The callback is registered under the profile's accFlag. It turns index into a
        // QyConnectionStatus name, so events read like "QyPub:LEVEL_VPN_CONNECTED:CONNECTED".
        binder.registerCallback(profile.accFlag, new ProxyCallback.EventCallback() {
            public void onVpnEvent(String accFlag, boolean isPure, int index, String name, long code, String extra) {
                events.add(accFlag + ":" + QyConnectionStatus.values()[index] + ":" + name);
            }

            public void onPureLogEvent(String accFlag, String log) {}
        });
        // The profile comes from the intent given to buildService, so no withIntent is needed
        // here.
        controller.startCommand(0, 1);

        assertEquals("QyPub:LEVEL_VPN_CONNECTED:CONNECTED", awaitEvent("CONNECTED"));
        assertEquals("10.8.0.1", binder.getVpnGw4Address(profile.accFlag));
        binder.pause(profile.accFlag);
        assertEquals("QyPub:LEVEL_VPN_PAUSE:PAUSE", awaitEvent("PAUSE"));
        binder.resume(profile.accFlag, "10.8.0.2");
        assertEquals("QyPub:LEVEL_VPN_RESUME:RESUME", awaitEvent("RESUME"));

        // STOPPED must be awaited before VPN_CLOSE_TIMEOUT because awaitEvent drops whatever it
        // passes over.
        binder.stopVpn(profile.accFlag, true, "user");
        assertEquals("QyPub:LEVEL_VPN_DISCONNECTED:STOPPED", awaitEvent("STOPPED"));
        assertEquals("QyPub:LEVEL_VPN_EXITING:VPN_CLOSE_TIMEOUT", awaitEvent("VPN_CLOSE_TIMEOUT"));
        // The exit event goes out from the stop timer just before the session is removed.
        for (int i = 0; i < 40 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.mProfileMap.isEmpty());
        // The stored list of session flags is left as an empty string, not removed.
        assertEquals("", VpnEventStore.getString(context, VpnEventStore.accFlagsKey));
    }

    @Test
    public void twoSessionsStoppedWithinTheDelayBothLeaveAndTheServiceStops() throws Exception {
        DravoTiaProfile first = profile();
        DravoTiaProfile second = profile();
        second.accFlag = QyAccModel.QyPriVpn.name();
        ServiceController<TeldaRexService> controller = Robolectric.buildService(TeldaRexService.class).create();
        TeldaRexService service = controller.get();
        // The two profiles differ only in accFlag, and each start command adds one session to the
        // same service, so the map holds 2.
        controller.withIntent(new Intent(context, TeldaRexService.class).putExtra("profile", first)).startCommand(0, 1);
        controller.withIntent(new Intent(context, TeldaRexService.class).putExtra("profile", second)).startCommand(0, 2);
        assertEquals(2, service.mProfileMap.size());

        // the second stop comes before the first one's 2500 ms delay has run out
        service.stopVpn(first.accFlag, false, "user");
        service.stopVpn(second.accFlag, false, "user");
        // Waits up to 100 × 50 ms = 5 s, enough for both stops' 2500 ms delays even when they run
        // one after another.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        assertTrue(service.mProfileMap.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutCallbackEventsReachTheSdkThroughQyAccReceiver() throws Exception {
        // No binder callback is registered here, so progress can reach the SDK listener only by
        // broadcast.
        ServiceController<TeldaRexService> controller = Robolectric.buildService(TeldaRexService.class,
                new Intent(context, TeldaRexService.class).putExtra("profile", profile())).create().startCommand(0, 1);

        // the manifest's QyAccReceiver turns com.qy.vpn.event.broadcast into the SDK's progress
        assertEquals("progress:100", awaitEvent("progress:100"));
        assertNotNull(ShadowTunBuilder.established);

        // QyAccSdkHelper.killVpnProcesses sends this; the session ends when the service is destroyed.
        context.sendBroadcast(new Intent("com.renvatec.libsdk.teldarex.STOP_SERVICE").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // destroy() runs onDestroy, after which no session may remain in mProfileMap.
        controller.destroy();
        assertTrue(controller.get().mProfileMap.isEmpty());
    }
}
