/*
 * Exposes a native library to JavaScript as the React Native module "LibIzone", forwarding each
 * bridge call to a LibIzone object and returning results through promises. Construction creates
 * that object with the app files path and binds it to the shared NativeServicesImpl in both
 * directions. It then runs a checkDataHealthy command synchronously, logging the time before and
 * after. Bridge arrays are converted to ArrayLists on the way in, and nested string lists to
 * bridge arrays on the way out.
 */
package au.com.garnolia.libizone;

import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LibIzoneModule extends ReactContextBaseJavaModule {

    private LibIzone cppApi;
    private NativeServicesImpl nativeServices;


    /**
     * Loads the JNI library once, when the class is initialised, before the constructor makes its
     * first LibIzone call.
     */
    static
    {
        System.loadLibrary("izone_jni");
    }

    public LibIzoneModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The native side receives the path of the app's private files directory.
        cppApi = LibIzone.create(reactContext.getFilesDir().getPath());
        nativeServices = NativeServicesImpl.shared(reactContext);
        // Binding goes both ways so each side holds the other, and it is done before any command
        // is sent below.
        cppApi.bindNativeServices(nativeServices);
        nativeServices.bindLibizone(cppApi);

        Log.d("Start check health time", DateFormat.getDateTimeInstance().format(new Date()));
        // Runs on the constructing thread and blocks it; the timestamps logged around the call
        // show how long it took.
        ArrayList<String> args = new ArrayList( Arrays.asList("checkDataHealthy", "X"));
        cppApi.sendCommand(args);
        Log.d("Finish check health time", DateFormat.getDateTimeInstance().format(new Date()));
    }

    /**
     * Only request code 1 is handled, and only when the first result is PERMISSION_GRANTED; then
     * the shared services load the local music list. Other codes and an empty result do nothing.
     */
    protected static void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults, ReactApplicationContext reactContext){
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NativeServicesImpl.shared(reactContext).getLocalMusics();
                }
                break;
            }
        }
    }


    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "LibIzone";
    }

    @ReactMethod
    public void signup(ReadableArray ra) {
        cppApi.signup((ArrayList) ra.toArrayList());
    }

    @ReactMethod
    public void loadDevices(ReadableArray ra, Promise promise) {
        ArrayList<ArrayList<String>> out = new ArrayList();
        ArrayList msgAL = ra.toArrayList();
        // If the native call throws, the error is logged and the promise resolves with an empty
        // array rather than rejecting.
        try {
            out = cppApi.loadDevices(msgAL);
        }
        catch(Exception e) {
            Log.d("msgAL", msgAL.toString() + e.toString());
        }

        // Copies each inner string list into a nested bridge array, so [["a","b"],["c"]] arrives
        // in JavaScript as two rows of two and one strings.
        WritableArray rr = new WritableNativeArray();
        for(ArrayList<String> ds: out) {
            WritableArray v_elem = new WritableNativeArray();
            for(String s : ds) {
                v_elem.pushString(s);
            }
            rr.pushArray(v_elem);
        }
        promise.resolve(rr);
    }

    @ReactMethod
    public void getCurrentLocalDevices(Promise promise) {
        promise.resolve(cppApi.getCurrentLocalDevices());
    }


    @ReactMethod
    public void savePlaylist(String name, String description, String idtype, ReadableArray devices) {
        cppApi.savePlaylist(name, description, idtype, (ArrayList) devices.toArrayList());
    }

    @ReactMethod
    public void refreshDevices(final ReadableArray p, Promise promise) {
        ArrayList<ArrayList<String>> r = cppApi.refreshDevices((ArrayList) p.toArrayList());
        // Arguments.fromList converts the nested lists in one step.
        promise.resolve(Arguments.fromList(r));
    }

    @ReactMethod
    public void modifyUserInfo(ReadableArray clientId_username_accountId_userId_devId_accessToken) {
        cppApi.modifyUserinfo((ArrayList)clientId_username_accountId_userId_devId_accessToken.toArrayList());
    }

    @ReactMethod
    public void getDefaultUser(Promise promise) {
        promise.resolve(cppApi.getDefaultUser());
    }

    @ReactMethod
    public void loginDefaultUser() {
        cppApi.loginDefaultUser();
    }

    @ReactMethod
    public void logoutDefaultUser() {
        cppApi.logoutDefaultUser();
    }

    @ReactMethod
    public void loginUserWithEmailpass(String email, String password) {
        cppApi.loginUserWithEmailpass(email, password);
    }

    @ReactMethod
    public void getResetPasswordEmail(String email) {
        cppApi.getResetPasswordEmail(email);
    }

    @ReactMethod
    public void scanDevices(Promise promise) {
        promise.resolve(cppApi.scanDevices());
    }

    @ReactMethod
    public void sendCommand(final ReadableArray parameters, Promise promise) {
        // Resolves with whatever the native command returns; the JS array is handed over as an
        // untyped list.
        promise.resolve(cppApi.sendCommand((ArrayList) parameters.toArrayList()));
    }

    @ReactMethod
    public void setApi2devtyp(String devtyp) {
        cppApi.setApi2devtyp(devtyp);
    }
}
