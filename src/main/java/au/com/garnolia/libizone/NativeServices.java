/*
 * Declares, as abstract methods with no fields or code, the services a concrete subclass must
 * supply. The signatures cover HTTP POST, gRPC API2 requests and their settings, push tokens,
 * local music listing and playback, external SDK setup, vendor device pairing and app
 * notifications. Values are passed as strings or nested string lists.
 */
package au.com.garnolia.libizone;

import java.util.ArrayList;

public abstract class NativeServices {

    public abstract void bindLibizone(LibIzone inst);
    public abstract String requestHttpPost(String url, String msg, String userAgent);
    public abstract String requestGrpcApi2(ArrayList<String> parameters);
    public abstract void setGrpcApi2Devtyp(String api2DevTyp);
    public abstract void setGrpcApi2Tokens(String api2AToken, String api2RToken);
    public abstract void setPushTokens(String platform, String sound, String token);
    public abstract ArrayList<ArrayList<String>> getLocalMusics();
    public abstract void initExtSdk(String config);
    public abstract void setMainScrLoaded();
    public abstract void pairVendorDevice(String vendor_key, String device_id, String vendor_ts);
    public abstract String getLocalMusicPositionAndDb();
    public abstract void playLocalMusic(String url);
    public abstract String getCurrentPlayingLocalMusic();
    public abstract void sendNotificationToApp(String evtName, String payload);
}
