/*
 * Hosts the React Native root component "WestaflexRN". It hands runtime permission results, with
 * the current React context, to LibIzonePackage before the default handling.
 */
package au.com.garnolia.westaflex;

import au.com.garnolia.libizone.LibIzonePackage;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactApplicationContext;

public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "WestaflexRN";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // getCurrentReactContext returns null if the React context has not been created yet, so
        // this may pass null on.
        ReactApplicationContext reactContext = (ReactApplicationContext)getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        LibIzonePackage.onRequestPermissionsResult(requestCode, permissions, grantResults, reactContext);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
