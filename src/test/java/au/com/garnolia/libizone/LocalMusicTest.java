/*
 * Tests local music with MainActivity resumed as the host activity. Listing tracks waits for the
 * storage permission, which is asked with request code 1 and answered through
 * MainActivity.onRequestPermissionsResult. Playing needs record-audio permission, asked with code
 * 2. While a track plays, the position and level report reads seconds|level after the main looper
 * is advanced, and pausing clears the current track. A Visualizer shadow whose constructor throws
 * covers a device with no level meter.
 */
package au.com.garnolia.libizone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;

import au.com.garnolia.westaflex.MainActivity;

import com.facebook.react.bridge.JavaOnlyArray;

import host.MediaStoreProvider;
import host.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    private static final String TRACK = "file:///sdcard/Music/rain.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[1];
    private LibIzoneModule module;
    private MainActivity activity;

    @Before
    public void start() {
        // onHostResume makes MainActivity the context's current activity, which is where the
        // permission requests below land; events are cleared so lastEvent sees only this test.
        module = ReactHost.module(app);
        activity = Robolectric.buildActivity(MainActivity.class).get();
        ReactHost.context(app).onHostResume(activity);
        ReactHost.events.clear();
    }

    /**
     * Returns result[0] right after the call, so a command that resolves nothing would return the
     * previous value.
     */
    private Object send(String... command) {
        module.sendCommand(JavaOnlyArray.of((Object[]) command), ReactHost.promise(result));
        return result[0];
    }

    @Test
    public void theListArrivesAfterTheStorageGrantReachesMainActivity() {
        // The track is stored with a duration of 185999 ms, which the list reports as 185 whole
        // seconds, truncated rather than rounded.
        MediaStoreProvider.holdTrack(app, "/sdcard/Music/rain.mp3", "Rain", "Weather", "Clouds", 185999);

        send("getLocalMusics");
        // With no storage grant, no list is sent and MainActivity is asked with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ReactHost.lastEvent("onLocalMusics"));

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denial must not send the list. For the grant, the permission is granted in the shadow
        // application and also reported as granted, and only then does onLocalMusics arrive.
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(ReactHost.lastEvent("onLocalMusics"));
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        // The first row holds one empty string. Each track row then holds index 0, the path with
        // its slashes escaped as \/, the title, the fourth and then the third holdTrack arguments,
        // an empty field, and the seconds.
        assertEquals("[[\"\"],[\"0\",\"\\/sdcard\\/Music\\/rain.mp3\",\"Rain\",\"Clouds\",\"Weather\",\"\",\"185\"]]",
                ReactHost.lastEvent("onLocalMusics"));
    }

    @Test
    public void withoutRecordPermissionNothingPlays() {
        // Without RECORD_AUDIO the module reports false on onHasAudioRecordPermission, asks with
        // code 2, and starts nothing.
        send("playLocalMusic", TRACK);
        assertEquals("false", ReactHost.lastEvent("onHasAudioRecordPermission"));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", send("getCurrentPlayingLocalMusic"));
    }

    @Test
    public void playsReportsPositionAndLevelAndPauses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // ShadowMediaPlayer needs media info for a data source before it can play it: here a
        // 200000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(200000, 0));
        send("playLocalMusic", TRACK);
        assertEquals(TRACK, send("getCurrentPlayingLocalMusic"));

        // The Visualizer lives in the private static field shared_visualizer of NativeLocalMusic,
        // reached by reflection so its shadow's level source can be replaced.
        Field visualizer = NativeLocalMusic.class.getDeclaredField("shared_visualizer");
        visualizer.setAccessible(true);
        ((ShadowVisualizer) Shadow.extract(visualizer.get(null))).setSource(
                new ShadowVisualizer.VisualizerSource() {
                    @Override
                    public int getPeakRms(Visualizer.MeasurementPeakRms measurement) {
                        // With peak -1000 and RMS -3000, the report below must show level 5.
                        measurement.mPeak = -1000;
                        measurement.mRms = -3000;
                        return Visualizer.SUCCESS;
                    }
                });
        // Advancing the main looper by 61.5 s moves the playback clock; the position is reported
        // in whole seconds, so 61500 ms gives 61.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61500));
        assertEquals("61|5", send("getLocalMusicPositionAndDb"));
        // The same text is also sent as the onGetLocalMusicPosAndDB event.
        assertEquals("61|5", ReactHost.lastEvent("onGetLocalMusicPosAndDB"));

        // "Pause" in place of a track pauses playback; the position stays at 61 and the level
        // drops to 0.
        send("playLocalMusic", "Pause");
        assertEquals("", send("getCurrentPlayingLocalMusic"));
        assertEquals("61|0", send("getLocalMusicPositionAndDb"));
    }

    /** A device whose effect library has no Visualizer. */
    @Implements(Visualizer.class)
    public static class ShadowMissingVisualizer extends ShadowVisualizer {
        @Implementation
        protected void __constructor__(int session) {
            throw new UnsupportedOperationException("Effect library not loaded");
        }
    }

    @Test
    @Config(shadows = ShadowMissingVisualizer.class)
    public void playsWithNoLevelWhenNoMeterCanBeMade() {
        String track = "file:///sdcard/Music/wind.mp3";
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(200000, 0));
        send("playLocalMusic", track);
        assertEquals(track, send("getCurrentPlayingLocalMusic"));
        // Playback must still start. With no meter and no looper time, both position and level
        // read 0.
        assertEquals("0|0", send("getLocalMusicPositionAndDb"));
        send("playLocalMusic", "Pause");
    }
}
