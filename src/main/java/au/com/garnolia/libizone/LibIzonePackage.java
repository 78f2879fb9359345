/*
 * Registers the LibIzone bridge module with React Native and supplies no view managers. Each
 * createNativeModules call constructs a new module. A static forwarder lets the host activity pass
 * permission results through to the module.
 */
package au.com.garnolia.libizone;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibIzonePackage implements ReactPackage {

    /**
     * Passes results straight to the module's static handler, which acts only on request code 1.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults, ReactApplicationContext reactContext){
        LibIzoneModule.onRequestPermissionsResult(requestCode, permissions, grantResults, reactContext);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LibIzoneModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
