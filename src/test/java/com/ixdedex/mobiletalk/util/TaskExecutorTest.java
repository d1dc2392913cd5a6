/*
 * Checks that a task removed from a single-thread executor while still queued is skipped, while
 * the tasks after it still run.
 */
package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutorTest {

    @Test
    public void aRemovedTaskThatStillWaitsNeverRuns() throws Exception {
        // One worker thread, so a blocked task keeps every later task in the queue.
        TaskExecutor executor = new TaskExecutor(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        // The first task holds the only thread until release is counted down.
        executor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        Runnable removed = ran::incrementAndGet;
        executor.execute(removed);
        executor.execute(done::countDown);
        // Removes the counting task while it is still waiting behind the blocker.
        executor.remove(removed);
        release.countDown();
        // done runs after the removed task's slot, so its countdown proves the queue was worked
        // through.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The removed task's counter must still be 0.
        assertEquals(0, ran.get());
    }
}
