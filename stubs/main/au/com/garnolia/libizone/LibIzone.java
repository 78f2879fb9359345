/*
 * Persists the default user, a login flag, device states and playlists as string properties in
 * izone.properties under the given folder; the constructor loads that file, and each method that
 * changes the state rewrites the whole file. sendCommand switches on its first argument.
 * checkDataHealthy reloads and rewrites the file, answering created, healthy or repaired, while
 * every other known command passes through to the bound NativeServices. So bindNativeServices has
 * to come before those commands and before the email login, reset, logout, token and devtyp calls.
 * loadDevices records ids it has not seen as offline under device. keys, and scanDevices marks
 * every recorded device online.
 */
package au.com.garnolia.libizone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the native core LibIzone (library izone_jni), which is not here. It keeps the
 * default user, the devices and the playlists in one state file in the folder it is created on,
 * and reaches the platform through the NativeServices it is bound to, as the core does.
 */
public class LibIzone {
    private final File file;
    private final Properties state = new Properties();
    private NativeServices services;

    private LibIzone(File file) {
        this.file = file;
        read();
    }

    public static LibIzone create(String dir) {
        return new LibIzone(new File(dir, "izone.properties"));
    }

    public void bindNativeServices(NativeServices nativeServices) {
        services = nativeServices;
    }

    public String sendCommand(ArrayList<?> args) {
        String cmd = String.valueOf(args.get(0));
        switch (cmd) {
            case "checkDataHealthy":
                boolean existed = file.exists();
                boolean readable = read();
                write();
                return !existed ? "created" : readable ? "healthy" : "repaired";
            case "getLocalMusics":
                return String.valueOf(services.getLocalMusics());
            case "playLocalMusic":
                services.playLocalMusic(String.valueOf(args.get(1)));
                return "";
            case "getCurrentPlayingLocalMusic":
                return services.getCurrentPlayingLocalMusic();
            case "getLocalMusicPositionAndDb":
                return services.getLocalMusicPositionAndDb();
            case "setMainScrLoaded":
                services.setMainScrLoaded();
                return "";
            default:
                return "unknown command: " + cmd;
        }
    }

    public void signup(ArrayList<?> user) {
        modifyUserinfo(user);
        state.setProperty("loggedIn", "false");
        write();
    }

    public void modifyUserinfo(ArrayList<?> user) {
        state.setProperty("user", new JSONArray(user).toString());
        write();
    }

    public String getDefaultUser() {
        try {
            return new JSONObject().put("user", new JSONArray(state.getProperty("user", "[]")))
                    .put("loggedIn", Boolean.parseBoolean(state.getProperty("loggedIn"))).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public void loginDefaultUser() {
        state.setProperty("loggedIn", String.valueOf(state.containsKey("user")));
        write();
    }

    public void logoutDefaultUser() {
        state.setProperty("loggedIn", "false");
        services.setGrpcApi2Tokens("", "");
        write();
    }

    public void loginUserWithEmailpass(String email, String password) {
        services.requestGrpcApi2(api2("LoginUsr", email, password));
    }

    public void getResetPasswordEmail(String email) {
        services.requestGrpcApi2(api2("ResetPwd", email, ""));
    }

    /** uid, cmd, module, typ, idx, devtyp, access token (empty: the stored one), proto, data, sid */
    private static ArrayList<String> api2(String cmd, String uid, String data) {
        return new ArrayList<>(Arrays.asList(uid, cmd, "user", cmd, "0", "", "", "json", data, ""));
    }

    /** A LoginUsr answer carries the tokens for the following requests. */
    public void processApi2data(String data, String sid) {
        try {
            JSONObject answer = new JSONObject(data);
            services.setGrpcApi2Tokens(answer.getString("access_token"), answer.getString("refresh_token"));
        } catch (JSONException e) {
            // not a token answer
        }
    }

    public void setApi2devtyp(String devtyp) {
        services.setGrpcApi2Devtyp(devtyp);
    }

    /** Records the given device ids (offline until a scan finds them) and answers their rows. */
    public ArrayList<ArrayList<String>> loadDevices(ArrayList<?> ids) {
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("no devices to load");
        }
        for (Object id : ids) {
            if (!state.containsKey("device." + id)) {
                state.setProperty("device." + id, "offline");
            }
        }
        write();
        return refreshDevices(ids);
    }

    public ArrayList<ArrayList<String>> refreshDevices(ArrayList<?> ids) {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        for (Object id : ids) {
            rows.add(new ArrayList<>(Arrays.asList(String.valueOf(id),
                    state.getProperty("device." + id, "unknown"))));
        }
        return rows;
    }

    /** Finds every recorded device on the local network; answers how many. */
    public String scanDevices() {
        for (String id : deviceIds()) {
            state.setProperty("device." + id, "online");
        }
        write();
        return String.valueOf(deviceIds().size());
    }

    public String getCurrentLocalDevices() {
        JSONArray local = new JSONArray();
        for (String id : deviceIds()) {
            if (state.getProperty("device." + id).equals("online")) {
                local.put(id);
            }
        }
        return local.toString();
    }

    public void savePlaylist(String name, String description, String idtype, ArrayList<?> devices) {
        JSONArray playlist = new JSONArray().put(description).put(idtype).put(new JSONArray(devices));
        state.setProperty("playlist." + name, playlist.toString());
        write();
    }

    private TreeSet<String> deviceIds() {
        TreeSet<String> ids = new TreeSet<>();
        for (String key : state.stringPropertyNames()) {
            if (key.startsWith("device.")) {
                ids.add(key.substring("device.".length()));
            }
        }
        return ids;
    }

    private boolean read() {
        state.clear();
        try (InputStream in = new FileInputStream(file)) {
            state.load(in);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            state.clear();
            return false;
        }
    }

    private void write() {
        try (OutputStream out = new FileOutputStream(file)) {
            state.store(out, "LibIzone stand-in state");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
