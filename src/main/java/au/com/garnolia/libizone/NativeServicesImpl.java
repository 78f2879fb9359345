/*
 * Implements the Android side of a React Native native-services bridge. It forwards gRPC API2
 * requests through one static API2Client and relays results and local-music state to JavaScript as
 * device events. The first call to shared creates the instance and the client. bindLibizone must
 * set shared_libizone before any successful response arrives, because the response listener calls
 * into it. Tokens and device type are static state set through their setters. requestGrpcApi2
 * reads them whenever the caller leaves the access-token slot empty.
 */
package au.com.garnolia.libizone;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class NativeServicesImpl extends NativeServices {

  private final ReactApplicationContext reactContext;

  public NativeServicesImpl(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  private static NativeServicesImpl shared_instance;
  private static LibIzone shared_libizone;

  /**
   * Only the first call's context is kept; later calls return the existing instance whatever
   * context they pass.
   */
  public static synchronized NativeServicesImpl shared(final ReactApplicationContext reactContext) {

    try {
      if (shared_instance == null) {
        shared_instance = new NativeServicesImpl(reactContext);

        // Create and keep grpc api2 client
        api2Client = new API2Client(reactContext, new API2Listener() {
          @Override
          public void onAPI2RespReceived(Api2.ASResponse resp, String cmd) {
            String data = resp.getResponse();

            // On success, the data and session id go to libizone before JavaScript is notified.
            if (resp.getSuccess()) {
              shared_libizone.processApi2data(data, resp.getSid());

              // Only LoginUsr and ResetPwd raise events to the app; every other successful command
              // is only logged.
              switch (cmd) {
                case "LoginUsr":
                  shared_instance.sendNotificationToApp("onLoginSuccessfully", data);
                  break;
                case "ResetPwd":
                  shared_instance.sendNotificationToApp("onSendResetPwdEmailSuccessfully", data);
                  break;
                default:
                  Log.d("Result Resp API2", cmd);
                  break;
              }

            } else {
              // Failures are matched on the exact response text, and any unmatched message is only
              // logged.
              switch (data) {
                case "Invalid login account":
                  shared_instance.sendNotificationToApp("onInvalidLoginAccount", "InvalidLoginAccount");
                  break;
                case "Incorrect password":
                  shared_instance.sendNotificationToApp("onIncorrectPassword", "IncorrectPassword");
                  break;
                default:
                  Log.d("Err Resp API2", data);
                  break;
              }
            }
          }
        });
      }
    } catch (Exception e) {
    }
    return shared_instance;
  }

  @Override
  public void bindLibizone(LibIzone libizone) {
    shared_libizone = libizone;
  }


  @Override
  public void sendNotificationToApp(String evtName, String payload) {
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(evtName, payload);
  }

  @Override
  public String requestHttpPost(String url, String path, String dataToPost) {
    return "{ERROR}";
  }

  @Override
  public void setPushTokens(String platform, String sound, String token) {
  }

  @Override
  public void pairVendorDevice(String vendor_key, String device_id, String vendor_ts) {
  }

  @Override
  public void initExtSdk(String token) {
  }

  private static API2Client api2Client;
  private static String api2AToken = "";
  private static String api2RToken = "";
  private static String api2DevTyp = "IASD";

  @Override
  public String requestGrpcApi2(ArrayList<String> args) {
    // When args[6] is empty, the stored device type, access token and refresh token replace args
    // 5, 6 and 9. In that case the request is sent only if an access token is stored or the
    // command in args[1] is LoginUsr or ResetPwd. For example, "GetX" with no stored token sends
    // nothing. Results arrive through the listener, so this always returns an empty string.
    if (args.get(6).equals("")) {
      if (!api2AToken.equals("") || args.get(1).equals("LoginUsr") || args.get(1).equals("ResetPwd"))
        api2Client.asRequest(args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), api2DevTyp, api2AToken, args.get(7), args.get(8), api2RToken);
    } else {
      api2Client.asRequest(args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5), args.get(6), args.get(7), args.get(8), args.get(9));
    }
    return "";
  }

  @Override
  public void setGrpcApi2Tokens(String api2AToken, String api2RToken) {
    // The fields are static, so these values are shared by every instance and by later requests.
    this.api2AToken = api2AToken;
    this.api2RToken = api2RToken;
  }

  @Override
  public void setGrpcApi2Devtyp(String api2DevTyp) {
    this.api2DevTyp = api2DevTyp;
  }

  @Override
  public void playLocalMusic(String url) {
    NativeLocalMusic localMusic = NativeLocalMusic.shared(reactContext);
    // The literal "Pause" pauses playback without any permission check.
    if (url.equals("Pause")) {
      localMusic.pauseLocal();

    } else if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      // Without RECORD_AUDIO, JavaScript is told false and permission is requested with code 2,
      // and nothing is played on this call. MainActivity forwards the result to LibIzonePackage.
      sendNotificationToApp("onHasAudioRecordPermission", "false");
      ActivityCompat.requestPermissions(
          reactContext.getCurrentActivity(),
          new String[]{Manifest.permission.RECORD_AUDIO},
          2
      );
    } else {
      localMusic.playLocal(url);
    }
  }

  @Override
  public String getCurrentPlayingLocalMusic() {
    NativeLocalMusic localMusic = NativeLocalMusic.shared(reactContext);
    if (localMusic.player.isPlaying()) {
      return localMusic.getPlayingUrl();
    } else {
      return "";
    }
  }

  @Override
  public ArrayList<ArrayList<String>> getLocalMusics() {
    // Returns a placeholder list holding one empty string. The real list is delivered as the
    // onLocalMusics event once storage permission (request code 1) is granted.
    ArrayList<ArrayList<String>> r = new ArrayList<ArrayList<String>>() {{
      add(new ArrayList<String>() {{
        add("");
      }});
    }};
    NativeLocalMusic localMusic = NativeLocalMusic.shared(reactContext);
    if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          reactContext.getCurrentActivity(),
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          1
      );
    } else {
      sendNotificationToApp("onLocalMusics", localMusic.getList());
    }
    return r;
  }

  @Override
  public String getLocalMusicPositionAndDb() {
    NativeLocalMusic localMusic = NativeLocalMusic.shared(reactContext);
    // Builds "seconds|dB" by integer-dividing the millisecond position by 1000, so 61500 ms gives
    // "61|" followed by the dB value. The same string is also emitted as an event.
    String result = String.valueOf(localMusic.player.getCurrentPosition() / 1000) + "|" + localMusic.getDB();
    Log.d("pos and db", String.valueOf(localMusic.player.getCurrentPosition() / 1000) + "|" + localMusic.getDB());
    sendNotificationToApp("onGetLocalMusicPosAndDB", result);
    return result;
  }

  @Override
  public void setMainScrLoaded() {
  }

  /**
   * Callback through which API2Client delivers each response with the command name that produced
   * it.
   */
  public interface API2Listener {
    void onAPI2RespReceived(Api2.ASResponse resp, String cmd);
  }
}
