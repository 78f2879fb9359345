/*
 * Checks LibIzoneModule against the core it wraps under Robolectric. The module must be named
 * LibIzone, creating it must write a state file under the app's files folder, and each bridge
 * method passes its arguments to the core and resolves with the core's answer. Promises come from
 * ReactHost.promise over the one-element result array, and the answer is read from result[0] right
 * after the call returns, so these methods must resolve before they return.
 */
package au.com.garnolia.libizone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;

import host.ReactHost;
import host.ShadowWritableNativeArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LibIzoneModuleTest {
    private LibIzoneModule module;
    /**
     * Holds the value the last promise resolved with; each resolving call overwrites it.
     */
    private final Object[] result = new Object[1];

    @Before
    public void createModule() {
        module = ReactHost.module(RuntimeEnvironment.getApplication());
    }

    private File stateFile() {
        // izone.properties in the context's files folder is the file LibIzone.create names for the
        // core's state.
        return new File(ReactHost.context(RuntimeEnvironment.getApplication()).getFilesDir(), "izone.properties");
    }

    @Test
    public void createsTheCoreOnTheFilesFolderBoundBothWaysAfterAHealthCheck() {
        assertEquals("LibIzone", module.getName());
        assertTrue(stateFile().exists());
        // checkDataHealthy answers healthy only if the state file already existed and read back,
        // which proves the module created the core on that folder.
        module.sendCommand(JavaOnlyArray.of("checkDataHealthy", "X"), ReactHost.promise(result));
        assertEquals("healthy", result[0]);
        // This command goes from the core to NativeServices and answers empty while nothing plays,
        // which shows the core was bound back to the platform services.
        module.sendCommand(JavaOnlyArray.of("getCurrentPlayingLocalMusic"), ReactHost.promise(result));
        assertEquals("", result[0]);
    }

    @Test
    public void keepsTheDefaultUserOnTheCore() {
        module.signup(JavaOnlyArray.of("ann@example.com", "secret"));
        module.getDefaultUser(ReactHost.promise(result));
        // signup stores the given list as the user with loggedIn false. The later modifyUserInfo
        // replaces the whole list rather than merging into it.
        assertEquals("{\"user\":[\"ann@example.com\",\"secret\"],\"loggedIn\":false}", result[0]);
        module.loginDefaultUser();
        module.modifyUserInfo(JavaOnlyArray.of("client", "Ann", "a1", "u1", "d1", "token"));
        module.getDefaultUser(ReactHost.promise(result));
        assertEquals("{\"user\":[\"client\",\"Ann\",\"a1\",\"u1\",\"d1\",\"token\"],\"loggedIn\":true}",
                result[0]);
        module.logoutDefaultUser();
        module.getDefaultUser(ReactHost.promise(result));
        assertTrue(((String) result[0]).endsWith("\"loggedIn\":false}"));
    }

    @Test
    public void loadsScansAndRefreshesDevices() {
        // New ids start offline. The rows resolve as a native array, read back through
        // ShadowWritableNativeArray.valuesOf.
        module.loadDevices(JavaOnlyArray.of("zone1", "zone2"), ReactHost.promise(result));
        assertEquals(Arrays.asList(Arrays.asList("zone1", "offline"), Arrays.asList("zone2", "offline")),
                ShadowWritableNativeArray.valuesOf(result[0]));
        // scanDevices' answer, a count, is overwritten unread. Only its effect is checked: every
        // recorded id is marked online, so the refresh below reports zone2 online.
        module.scanDevices(ReactHost.promise(result));
        module.getCurrentLocalDevices(ReactHost.promise(result));
        assertEquals("[\"zone1\",\"zone2\"]", result[0]);
        module.refreshDevices(JavaOnlyArray.of("zone2"), ReactHost.promise(result));
        assertEquals(Arrays.asList(Arrays.asList("zone2", "online")), ShadowWritableNativeArray.valuesOf(result[0]));
    }

    @Test
    public void loadDevicesResolvesAnEmptyArrayWhenTheCoreThrows() {
        // An empty id list makes the core throw, and the module must still resolve, with an empty
        // array rather than a rejection.
        module.loadDevices(JavaOnlyArray.of(), ReactHost.promise(result));
        assertEquals(Collections.emptyList(), ShadowWritableNativeArray.valuesOf(result[0]));
    }

    @Test
    public void savesAPlaylistOnTheCore() throws Exception {
        // The playlist reaches the state file at once, under the key playlist.<name>, as a JSON
        // array of description, id type and device list.
        module.savePlaylist("Evening", "Warm rooms", "zone", JavaOnlyArray.of("zone1"));
        String state = new String(Files.readAllBytes(stateFile().toPath()), "UTF-8");
        assertTrue(state.contains("playlist.Evening=[\"Warm rooms\",\"zone\",[\"zone1\"]]"));
    }

    @Test
    public void sendCommandResolvesWithTheCoresAnswer() {
        // A command the core does not know is still resolved, not rejected, with the core's own
        // text.
        module.sendCommand(JavaOnlyArray.of("openWindow"), ReactHost.promise(result));
        assertEquals("unknown command: openWindow", result[0]);
    }
}
