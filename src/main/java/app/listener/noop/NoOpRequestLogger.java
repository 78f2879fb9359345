/*
 * Provides a request logger that discards every event, shared as one lazily created instance.
 */
package app.listener.noop;

import javax.annotation.Nullable;

/**
 * Noop logger
 */
public class NoOpRequestLogger implements RequestLogger {
    @Nullable
    private static NoOpRequestLogger instance;

    private NoOpRequestLogger() {
    }

    /**
     * Being synchronised, concurrent first calls create only one instance.
     */
    public static synchronized NoOpRequestLogger getInstance() {
        if (instance == null) {
            instance = new NoOpRequestLogger();
        }
        return instance;
    }

    @Override
    public void log(Event event, Class<?> clazz, String message, @Nullable Throwable payload) {
    }
}
