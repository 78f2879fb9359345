/*
 * Checks that each no-op singleton getter returns the same instance every time, and that its
 * callbacks return without throwing when given null requests, a null event or a throwable.
 */
package app.listener.noop;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NoOpTest {
    @Test
    public void eachHasOneSharedInstanceAndItsCallbacksDoNothing() {
        LifecycleListener listener = NoOpLifecycleListener.getInstance();
        assertSame(listener, NoOpLifecycleListener.getInstance());
        listener.onSubmit(null);
        listener.onFailure(null);
        listener.onRelease();
        RequestLogger logger = NoOpRequestLogger.getInstance();
        assertSame(logger, NoOpRequestLogger.getInstance());
        logger.log(null, NoOpTest.class, "ignored", new Throwable());
    }
}
