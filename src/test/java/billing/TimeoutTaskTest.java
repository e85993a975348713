/*
 * Robolectric tests of TimeoutTask, which takes a future and an action: run is expected to cancel
 * an unfinished future with an interrupt, call the action once and log a warning under the tag
 * BillingClient. A future already done or cancelled is left alone, and a null action is skipped
 * while the future is still cancelled.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTaskTest {
    @Test
    public void unfinishedTaskIsInterruptedAndTimedOut() throws Exception {
        // started makes sure the task is already sleeping before run, so the cancel reaches a
        // running task rather than one still queued.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(() -> {
            started.countDown();
            try {
                // The long sleep keeps the task unfinished; only an interrupt ends it early and
                // counts down interrupted.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        });
        started.await();
        AtomicInteger timeouts = new AtomicInteger();

        new TimeoutTask(future, timeouts::incrementAndGet).run();

        assertTrue(future.isCancelled());
        // A bounded wait, so the test fails instead of hanging if the cancel does not interrupt
        // the thread.
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        assertEquals(1, timeouts.get());
        assertEquals("Async task is taking too long, cancel it!", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        executor.shutdown();
    }

    @Test
    public void finishedOrCancelledTaskIsLeftAlone() {
        AtomicInteger timeouts = new AtomicInteger();
        CompletableFuture<String> cancelled = new CompletableFuture<>();
        // cancel(false) makes this future cancelled before TimeoutTask ever sees it.
        cancelled.cancel(false);

        new TimeoutTask(CompletableFuture.completedFuture("done"), timeouts::incrementAndGet).run();
        new TimeoutTask(cancelled, timeouts::incrementAndGet).run();

        assertEquals(0, timeouts.get());
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isEmpty());
    }

    @Test
    public void missingTimeoutActionIsSkipped() {
        CompletableFuture<String> future = new CompletableFuture<>();

        new TimeoutTask(future, null).run();

        assertTrue(future.isCancelled());
    }
}
