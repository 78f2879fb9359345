/*
 * Application entry point that supplies the ReactNativeHost: developer support off, "index" as the
 * JavaScript entry module, and the native packages exposed to JavaScript, including
 * LibIzonePackage. onCreate sets the theme, runs the base setup, then initialises SoLoader.
 */
package au.com.garnolia.westaflex;

import android.app.Application;
import android.content.Context;

import au.com.garnolia.libizone.LibIzonePackage;

import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Returning false means the bundled JavaScript is loaded instead of a development
            // server, and no developer menu is available.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each package registers its native modules and views with React. A package left out
            // of this list is unreachable from JavaScript.
            return Arrays.<ReactPackage>asList(
                new MainReactPackage(), new ReactNativePushNotificationPackage(),
                new RNScreensPackage(), new SafeAreaContextPackage(),
                new SvgPackage(), new ReanimatedPackage(), new RNGestureHandlerPackage(), new LibIzonePackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactHost;
    }

    @Override
    public void onCreate() {
        // The theme is applied before super.onCreate so that it is in place when the rest of
        // startup runs.
        setTheme(R.style.AppTheme);
        super.onCreate();
        // SoLoader must be initialised before React loads its native libraries. The false argument
        // disables native exopackage loading.
        SoLoader.init(this, false);
        // This call does nothing, because initOptionalTools has an empty body.
        initOptionalTools(this);
    }

    // Nothing to initialise in this build.
    private static void initOptionalTools(Context context) {
    }

}
