/*
 * Keeps one process-wide pair of executors, built once when the class loads: a background pool and
 * an executor that runs tasks on the calling thread. On an Android runtime the pool comes from
 * AndroidExecutorFactory, and elsewhere it is a cached thread pool. The caller-thread executor
 * tracks a per-thread nesting depth. When that depth passes 15, it hands the task to the same
 * shared pool.
 */
package app.executor;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared data structure containing common executors
 */
final class SharedExecutors {
    /**
     * Eager static initialisation gives exactly one instance per class loader without any locking.
     */
    private static final SharedExecutors sharedInstance = new SharedExecutors();

    private final ExecutorService serviceExecutor;
    private final Executor callerExecutor;

    private SharedExecutors() {
        serviceExecutor = isAndroidRuntime() ? AndroidExecutorFactory.newExecutorService()
                : Executors.newCachedThreadPool();

        Executors.newSingleThreadScheduledExecutor();
        callerExecutor = new DepthLimitedExecutor();
    }

    /**
     * Returns the shared ExecutorService instance
     */
    public static ExecutorService getExecutorService() {
        return sharedInstance.serviceExecutor;
    }

    /**
     * Returns an executor that runs tasks on the calling thread and hands them to the
     * shared ExecutorService once the nesting depth exceeds 15.
     */
    static Executor getCallerExecutor() {
        return sharedInstance.callerExecutor;
    }

    private static boolean isAndroidRuntime() {
        String runtime = System.getProperty("java.runtime.name");
        // A missing property counts as not Android. Lowercasing with Locale.US keeps the match
        // independent of the default locale, such as the Turkish dotless i.
        return runtime == null ? false : runtime.toLowerCase(Locale.US).contains("android");
    }

    private static class DepthLimitedExecutor implements Executor {
        /**
         * Holds the per-thread nesting counter, where an absent value means depth 0.
         */
        private ThreadLocal<Integer> depth = new ThreadLocal<>();

        private int decrementDepth() {
            Integer val = depth.get();
            int newVal = (val == null ? 0 : val) - 1;
            // Removing the entry at zero leaves idle or pooled threads holding no stale value.
            if (newVal == 0) {
                depth.remove();
            } else {
                depth.set(newVal);
            }
            return newVal;
        }

        private int incrementDepth() {
            Integer val = depth.get();
            int newVal = (val == null ? 0 : val) + 1;
            depth.set(newVal);
            return newVal;
        }

        @Override
        public void execute(Runnable task) {
            // A task that calls execute from inside run sees depths 1, 2 and so on. The 16th
            // nested call goes to the pool, where that thread's counter starts fresh.
            int executionDepth = incrementDepth();
            try {
                if (executionDepth <= 15) {
                    task.run();
                } else {
                    getExecutorService().execute(task);
                }
            } finally {
                // Running in finally restores the depth even when the task throws.
                decrementDepth();
            }
        }
    }
}
