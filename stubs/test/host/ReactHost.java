/*
 * Builds one ReactApplicationContext backed by a proxy CatalystInstance that records events sent
 * to JavaScript, then helps tests drive the main looper and read events and promise results.
 */
package host;

import android.app.Application;
import android.os.Looper;

import au.com.garnolia.libizone.LibIzoneModule;
import au.com.garnolia.libizone.LibIzonePackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's JavaScript engine and native bridge, which can't run on a JVM. It
 * makes one ReactApplicationContext whose CatalystInstance records the events sent to JavaScript,
 * and lets the app's own LibIzonePackage create the module that the JavaScript app would call.
 * Creating the context also starts the API2 stand-in server, which API2Client then dials.
 */
public final class ReactHost {
    /** Each event sent to JavaScript: name, payload. */
    public static final List<String[]> events = new CopyOnWriteArrayList<>();
    private static ReactApplicationContext context;

    private ReactHost() {
    }

    /** NativeServicesImpl keeps the first context it is given, so one serves the whole run. */
    public static synchronized ReactApplicationContext context(Application app) {
        if (context == null) {
            try {
                Api2Server.shared();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            context = new ReactApplicationContext(app);
            Object emitter = proxy(RCTDeviceEventEmitter.class, (self, method, args) -> {
                events.add(new String[] {(String) args[0], String.valueOf(args[1])});
                return null;
            });
            Object queues = proxy(ReactQueueConfiguration.class, (self, method, args) -> null);
            // getJSModule returns the event-recording emitter whatever module is asked for, and
            // every other call gets the queue-configuration proxy, unlike React Native, which
            // returns the requested module.
            context.initializeWithInstance((CatalystInstance) proxy(CatalystInstance.class,
                    (self, method, args) -> method.getName().equals("getJSModule") ? emitter : queues));
        }
        return context;
    }

    /** The module that LibIzonePackage, taken from the app's own package list, creates. */
    public static LibIzoneModule module(Application app) {
        List<ReactPackage> packages =
                ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getPackages();
        for (ReactPackage reactPackage : packages) {
            if (reactPackage instanceof LibIzonePackage) {
                return (LibIzoneModule) reactPackage.createNativeModules(context(app)).get(0);
            }
        }
        throw new IllegalStateException("LibIzonePackage is not listed");
    }

    /** Runs the main looper, as Android does, until done holds or five seconds have passed. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The payload of the last event of that name sent to JavaScript, or null. */
    public static String lastEvent(String name) {
        String payload = null;
        for (String[] event : events) {
            payload = event[0].equals(name) ? event[1] : payload;
        }
        return payload;
    }

    /** A promise whose resolved value, converted first as the bridge does, lands in result[0]. */
    public static Promise promise(Object[] result) {
        return new PromiseImpl(args -> {
            Arguments.fromJavaArgs(args);
            result[0] = args[0];
        }, null);
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
