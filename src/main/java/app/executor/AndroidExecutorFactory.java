/*
 * Builds a fixed-size thread pool with one thread per processor the runtime reports; each call
 * makes a new pool, so a caller wanting one shared pool must keep the result.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the shared pool on Android: one thread per processor.
 */
final class AndroidExecutorFactory {
    private AndroidExecutorFactory() {
    }

    static ExecutorService newExecutorService() {
        return Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }
}
