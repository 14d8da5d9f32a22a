/*
 * Checks that SchedulerHolder's two getters return RxJava's IO scheduler and its single-thread
 * scheduler, by their concrete internal classes, so handing out the wrong kind from either getter
 * fails here.
 */
package app.scheduler;

import static org.junit.Assert.assertTrue;

import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import org.junit.Test;

public class SchedulerHolderTest {

    @Test
    public void eachGetterHandsOutItsOwnKindOfScheduler() {
        assertTrue(SchedulerHolder.getIoScheduler() instanceof IoScheduler);
        assertTrue(SchedulerHolder.getSingleThreadScheduler() instanceof SingleScheduler);
    }
}
