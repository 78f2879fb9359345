/*
 * Runs the whole start in one test that prints rather than asserts. It makes the calls the
 * JavaScript side would, in order: account setup, user, devices, playlist, logins, reset e-mail,
 * track listing and playback. Network steps wait with ReactHost.runUntil until an event newer than
 * the last printed one appears. Music steps grant permissions and advance the main looper by hand,
 * since nothing else moves them forward here.
 */
package au.com.garnolia.westaflex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import au.com.garnolia.libizone.LibIzoneModule;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.WritableNativeArray;

import host.Api2Server;
import host.MediaStoreProvider;
import host.ReactHost;
import host.ShadowWritableNativeArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The start: Android (Robolectric) creates MainApplication and MainActivity, and this plays the
 * JavaScript app's part, calling the module as it would and printing each answer and event.
 * Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Filled by each ReactHost.promise; print clears it so a step that resolves nothing prints no
     * stale answer.
     */
    private final Object[] result = new Object[1];
    /**
     * Index of the first event not yet printed. It only grows, and the runUntil conditions compare
     * against it to wait for a new event.
     */
    private int printed;

    private void print(String call) {
        Object answer = result[0];
        // Arrays the module resolves are native arrays, which are printed through
        // ShadowWritableNativeArray.valuesOf; other answers print as they are.
        System.out.println(call + (answer == null ? "" : " -> " + (answer instanceof WritableNativeArray
                ? ShadowWritableNativeArray.valuesOf(answer) : answer)));
        // Prints the events from printed to the end, leaving printed equal to events.size(); each
        // entry's first and second elements are printed as name and payload.
        for (; printed < ReactHost.events.size(); printed++) {
            System.out.println("   event " + ReactHost.events.get(printed)[0] + ": " + ReactHost.events.get(printed)[1]);
        }
        // Cleared so the next print shows an answer only if its own step resolved one.
        result[0] = null;
    }

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // get() without setup() creates the activity but does not take it through onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        System.out.println("MainActivity shows " + activity.getMainComponentName());
        // The account must exist before the logins below, so the wrong-password attempt fails on
        // the password rather than on the account.
        Api2Server.shared().addAccount("ann@example.com", "secret");
        LibIzoneModule module = ReactHost.module(app);
        // MainActivity becomes the current activity, so the permission request from getLocalMusics
        // reaches it.
        ReactHost.context(app).onHostResume(activity);
        print("module " + module.getName() + " created");

        // This user list has three items; getDefaultUser prints them back with loggedIn true after
        // loginDefaultUser.
        module.signup(JavaOnlyArray.of("ann@example.com", "secret", "Ann"));
        module.loginDefaultUser();
        module.getDefaultUser(ReactHost.promise(result));
        print("signup, loginDefaultUser, getDefaultUser");
        // lounge and bedroom start offline; scanDevices answers the count 2 and marks both online,
        // so refreshing lounge answers online.
        module.loadDevices(JavaOnlyArray.of("lounge", "bedroom"), ReactHost.promise(result));
        print("loadDevices [lounge, bedroom]");
        module.scanDevices(ReactHost.promise(result));
        print("scanDevices");
        module.refreshDevices(JavaOnlyArray.of("lounge"), ReactHost.promise(result));
        print("refreshDevices [lounge]");
        // savePlaylist resolves nothing, so the health check shares its step to give print an
        // answer: healthy, since the state file already existed and read back.
        module.savePlaylist("Evening", "Warm rooms", "zone", JavaOnlyArray.of("lounge"));
        module.sendCommand(JavaOnlyArray.of("checkDataHealthy", "X"), ReactHost.promise(result));
        print("savePlaylist Evening, sendCommand checkDataHealthy");

        module.loginUserWithEmailpass("ann@example.com", "guess");
        // Each login answer arrives later as an event; waiting until events grows past printed
        // makes print show that step's own event.
        ReactHost.runUntil(() -> ReactHost.events.size() > printed);
        print("loginUserWithEmailpass ann@example.com guess");
        module.loginUserWithEmailpass("ann@example.com", "secret");
        ReactHost.runUntil(() -> ReactHost.events.size() > printed);
        print("loginUserWithEmailpass ann@example.com secret");
        module.getResetPasswordEmail("ann@example.com");
        ReactHost.runUntil(() -> ReactHost.events.size() > printed);
        print("getResetPasswordEmail ann@example.com");

        // The stored duration of 185999 ms is listed as 185 seconds.
        MediaStoreProvider.holdTrack(app, "/sdcard/Music/rain.mp3", "Rain", "Weather", "Clouds", 185999);
        module.sendCommand(JavaOnlyArray.of("getLocalMusics"), ReactHost.promise(result));
        // The list is not sent yet. The printed code is the request code MainActivity must receive
        // the grant under, and 1 is passed below to match it.
        print("sendCommand getLocalMusics (asks for code "
                + shadowOf(activity).getLastRequestedPermission().requestCode + ")");
        // RECORD_AUDIO is granted now as well, so the later playLocalMusic plays instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        print("storage granted to MainActivity");

        String url = "file:///sdcard/Music/rain.mp3";
        // The URL is registered with a 185999 ms duration and no preparation delay so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(185999, 0));
        module.sendCommand(JavaOnlyArray.of("playLocalMusic", url), ReactHost.promise(result));
        print("sendCommand playLocalMusic " + url);
        module.sendCommand(JavaOnlyArray.of("getCurrentPlayingLocalMusic"), ReactHost.promise(result));
        print("sendCommand getCurrentPlayingLocalMusic");
        // 42 s of looper time moves the playback position, so the report's first field reads 42.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        module.sendCommand(JavaOnlyArray.of("getLocalMusicPositionAndDb"), ReactHost.promise(result));
        print("42 s later: sendCommand getLocalMusicPositionAndDb");
        // Both commands share one print, whose answer is the query's empty current track after the
        // pause.
        module.sendCommand(JavaOnlyArray.of("playLocalMusic", "Pause"), ReactHost.promise(result));
        module.sendCommand(JavaOnlyArray.of("getCurrentPlayingLocalMusic"), ReactHost.promise(result));
        print("sendCommand playLocalMusic Pause, getCurrentPlayingLocalMusic");
    }
}
