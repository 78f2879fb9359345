package app.listener.noop;

/**
 * A request whose lifecycle a LifecycleListener follows.
 */
public interface Request {
}
