/*
 * Takes one log entry per call: an Event, the logging class, a message and an optional Throwable.
 */
package app.listener.noop;

import javax.annotation.Nullable;

/**
 * Logs request events.
 */
public interface RequestLogger {
    enum Event {
    }

    void log(Event event, Class<?> clazz, String message, @Nullable Throwable payload);
}
