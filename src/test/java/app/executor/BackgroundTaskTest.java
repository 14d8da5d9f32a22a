/*
 * Checks that executeTask runs the task's run method on a thread other than the caller's.
 */
package app.executor;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BackgroundTaskTest {

    @Test
    public void executeTaskRunsOffTheCallingThread() throws InterruptedException {
        final Thread caller = Thread.currentThread();
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous class record its result.
        final boolean[] offCaller = {false};
        new BackgroundTask() {
            @Override
            public void run() {
                offCaller[0] = Thread.currentThread() != caller;
                done.countDown();
            }
        }.executeTask();
        // await returns false if run has not finished within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(offCaller[0]);
    }
}
