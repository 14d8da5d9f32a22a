/*
 * Checks that postEvent delivers to the default EventBus synchronously, by event type, and only to
 * registered subscribers, using one Receiver that records what it gets.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventPostingTest {

    /**
     * onLogin has the default posting thread mode, so it runs inside the post call and the list
     * size can be asserted right after.
     */
    public static class Receiver {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onLogin(UserLoginLogoutEvent event) {
            received.add(event);
        }
    }

    private final Receiver receiver = new Receiver();

    @After
    public void tearDown() {
        // The test unregisters as well; this makes sure the shared default bus drops the receiver
        // even when an assertion fails early.
        EventBus.getDefault().unregister(receiver);
    }

    @Test
    public void postEventReachesOnlyTheSubscribersOfItsType() {
        EventBus.getDefault().register(receiver);
        UserLoginLogoutEvent login = new UserLoginLogoutEvent(UserLoginLogoutEvent.LoginEventType.Login, true);
        EventBusKt.postEvent(login);
        assertEquals(1, receiver.received.size());
        // Checks identity, so the very posted object must arrive.
        assertTrue(receiver.received.get(0) == login);

        // an event type nobody subscribes to is dropped without reaching the receiver
        EventBusKt.postEvent(new EmptyEventA());
        assertEquals(1, receiver.received.size());

        // after unregistering, nothing more arrives
        EventBus.getDefault().unregister(receiver);
        EventBusKt.postEvent(new UserLoginLogoutEvent(UserLoginLogoutEvent.LoginEventType.Logout, true));
        assertEquals(1, receiver.received.size());
    }
}
