/*
 * Provides a lifecycle listener whose callbacks all do nothing, for use where a listener is
 * required but no reaction is wanted. One lazily created instance is shared.
 */
package app.listener.noop;

import javax.annotation.Nullable;

public class NoOpLifecycleListener implements LifecycleListener {
    @Nullable
    private static NoOpLifecycleListener instance;

    private NoOpLifecycleListener() {
    }

    /**
     * Synchronisation makes concurrent first calls share a single instance.
     */
    public static synchronized NoOpLifecycleListener getInstance() {
        if(instance == null) {
            instance = new NoOpLifecycleListener();
        }
        return instance;
    }

    @Override
    public void onSubmit(Request request) {
    }

    @Override
    public void onStart(Request request) {
    }

    @Override
    public void onSuccess(Request request) {
    }

    @Override
    public void onFailure(Request request) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onCancel(Request request) {
    }

    @Override
    public void onFinish(Request request) {
    }

    @Override
    public void onReset(Request request) {
    }
}
