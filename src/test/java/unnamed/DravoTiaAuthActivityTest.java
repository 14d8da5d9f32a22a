/*
 * Robolectric tests of DravoTiaAuthActivity, opened through open() with a profile and the
 * TeldaRexService class name in its intent, after ShadowVpnService is made to return a consent
 * intent from prepare. An OK result for that consent must start the named service carrying the
 * same profile and finish the page. A cancel must reach the listener bound on QyAccelerator and a
 * broadcast with code 290, and must start no service. isAuthRefused and isAuthDone are static, so
 * their values carry over between tests; this is why the first test resets isAuthRefused before it
 * opens the page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qy.library.common.DravoTiaAuthActivity;
import com.qy.library.common.DravoTiaProfile;
import com.renvatec.dravotia.QyAccelerator;
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener;
import com.renvatec.teldarex.core.TeldaRexService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The VPN consent page QyAccelerator opens when VpnService.prepare asks for consent.
 */
@RunWith(RobolectricTestRunner.class)
public class DravoTiaAuthActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume. The consent request has therefore already been issued
     * when this returns, and the tests only have to answer it.
     */
    private ActivityController<DravoTiaAuthActivity> open(DravoTiaProfile profile) {
        Intent intent = new Intent(app, DravoTiaAuthActivity.class)
                .putExtra("profile", profile)
                .putExtra("vpnServiceName", TeldaRexService.class.getName());
        return Robolectric.buildActivity(DravoTiaAuthActivity.class, intent).setup();
    }

    @Test
    public void consentStartsTheServiceWithTheProfile() {
        DravoTiaAuthActivity.isAuthRefused = false; // as QyAccelerator.startVpn sets it before it opens the page
        Intent consent = new Intent("android.net.VpnService.prepare");
        // A non-null prepare result means consent is still needed. The page must then start
        // exactly this intent for a result, which the assertSame below checks by identity.
        ShadowVpnService.setPrepareResult(consent);
        DravoTiaProfile profile = new DravoTiaProfile();
        profile.accFlag = "QyPub";
        DravoTiaAuthActivity activity = open(profile).get();
        assertTrue(DravoTiaAuthActivity.isAuthDone);
        assertSame(consent, shadowOf(activity).getNextStartedActivityForResult().intent);

        // Answering the recorded consent request with RESULT_OK should make the page start the
        // service named under vpnServiceName, with the profile it was given, and then finish.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TeldaRexService.class.getName(), started.getComponent().getClassName());
        assertEquals("QyPub", ((DravoTiaProfile) started.getSerializableExtra("profile")).accFlag);
        assertTrue(activity.isFinishing());
        // Cancels the page's timer before the test ends.
        activity.cancelTimer();
    }

    @Test
    public void refusalReachesTheSdkWithItsCode() {
        Intent consent = new Intent("android.net.VpnService.prepare");
        ShadowVpnService.setPrepareResult(consent);
        DravoTiaAuthActivity activity = open(new DravoTiaProfile()).get();
        List<Integer> heard = new ArrayList<>();
        OnQyAccelerateSimpleListener listener = new OnQyAccelerateSimpleListener() {
            @Override
            public void onAccEventCallBack(int eventCode, String eventMsg, Object extraInfo, String pkg, String zone) {
                heard.add(eventCode);
            }
        };
        QyAccelerator.getInstance().bindQyAccRelatedListener(listener);

        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        // Runs the main looper's pending work so the refusal broadcast is delivered before the
        // listener is unbound and the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        QyAccelerator.getInstance().unbindQyAccRelatedListener(listener);
        // QyAccReceiver hands the refusal to the SDK, whose listener hears it
        assertTrue(heard.toString(), heard.contains(290));
        // The refusal is the first broadcast this test sees. The -1 default in the next check
        // would show the code key missing rather than a wrong code.
        Intent refused = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.qy.acc.event.broadcast", refused.getAction());
        assertEquals(290, refused.getIntExtra("AccErrCodeKey", -1));
        assertNotNull(refused.getStringExtra("AccErrMsgKey"));
        // A refused consent must not start the service at all.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
