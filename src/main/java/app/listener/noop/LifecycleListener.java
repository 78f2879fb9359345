/*
 * Declares the callbacks a listener receives at the stages of a request, each given the Request
 * concerned except onRelease, which takes none.
 */
package app.listener.noop;

/**
 * Callbacks for each stage of a request's lifecycle.
 */
public interface LifecycleListener {
    void onSubmit(Request request);

    void onStart(Request request);

    void onSuccess(Request request);

    void onFailure(Request request);

    void onRelease();

    void onCancel(Request request);

    void onFinish(Request request);

    void onReset(Request request);
}
