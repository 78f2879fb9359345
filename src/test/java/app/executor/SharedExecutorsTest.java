/*
 * Checks the caller executor. A throwing task's exception reaches the caller and leaves the
 * executor usable, and nested submissions run on the calling thread up to fifteen levels deep
 * before the next one is handed to another thread. It also checks that the shared service getter
 * returns one instance.
 */
package app.executor;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class SharedExecutorsTest {
    @Test
    public void theCallerExecutorRunsInlineAndHandsOffPastDepth15EvenAfterATaskThrew() throws Exception {
        Executor executor = SharedExecutors.getCallerExecutor();
        try {
            executor.execute(() -> {
                throw new IllegalStateException("task failed");
            });
            fail();
        } catch (IllegalStateException expected) {
        }

        List<Thread> threads = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda resubmit itself, since a local variable cannot be
        // read in its own initializer.
        Runnable[] nested = new Runnable[1];
        nested[0] = () -> {
            threads.add(Thread.currentThread());
            // 17 runs are recorded: runs 1 to 15 run inline on the test thread, run 16 is handed
            // off, and run 17 runs inline again on that other thread.
            if (threads.size() < 17) {
                executor.execute(nested[0]);
            } else {
                done.countDown();
            }
        };
        executor.execute(nested[0]);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 15; i++) {
            assertSame(Thread.currentThread(), threads.get(i));
        }
        assertNotSame(Thread.currentThread(), threads.get(15));
        assertSame(threads.get(15), threads.get(16));
        assertSame(SharedExecutors.getExecutorService(), SharedExecutors.getExecutorService());
    }
}
