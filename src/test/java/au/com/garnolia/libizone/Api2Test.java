/*
 * Drives the module's API-2 paths against Api2Server: logins with right and wrong credentials,
 * reset e-mails, and requests sent straight through NativeServicesImpl. Each test starts a request
 * and then waits with ReactHost.runUntil until the expected event or received request appears, and
 * lastReceived reads what the server got. The tests show that a request made with no stored token
 * never reaches the server. Later requests carry the stored tokens and device type, and a request
 * whose index is not a number is dropped without blocking the next one.
 */
package au.com.garnolia.libizone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Api2Server;
import host.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Api2Test {
    private LibIzoneModule module;
    private Api2Server server;

    @Before
    public void start() throws Exception {
        module = ReactHost.module(RuntimeEnvironment.getApplication());
        server = Api2Server.shared();
        server.addAccount("ann@example.com", "secret");
        // Recorded events are cleared so that lastEvent and events.size() see only this test's
        // events.
        ReactHost.events.clear();
    }

    /**
     * Keeps the last matching request seen, so a repeated command gives its newest request; the
     * result is null when nothing matched.
     */
    private Api2.ASRequest lastReceived(String cmd) {
        Api2.ASRequest last = null;
        for (Api2.ASRequest request : server.received) {
            last = request.getCmd().equals(cmd) ? request : last;
        }
        return last;
    }

    @Test
    public void aRightLoginGivesItsEventAndTheTokensToTheCore() throws Exception {
        module.loginUserWithEmailpass("ann@example.com", "secret");
        // The answer arrives asynchronously, so the test waits until the success event is recorded
        // before reading it.
        ReactHost.runUntil(() -> ReactHost.lastEvent("onLoginSuccessfully") != null);
        String answer = ReactHost.lastEvent("onLoginSuccessfully");
        // The success payload is JSON whose first key is access_token.
        assertTrue(answer.startsWith("{\"access_token\":"));

        // The ten fields follow the order LibIzone.api2 builds: uid, cmd, module, typ, idx,
        // devtyp, access token, proto, data and sid. Here the token is left empty, so the stored
        // one must be used.
        NativeServicesImpl.shared(null).requestGrpcApi2(new ArrayList<>(Arrays.asList(
                "ann@example.com", "GetDevices", "zone", "all", "3", "", "", "json", "", "")));
        ReactHost.runUntil(() -> lastReceived("GetDevices") != null);
        // The token the server received with GetDevices must appear in the login answer, which
        // shows the login's tokens were stored for later requests.
        assertTrue(answer.contains(lastReceived("GetDevices").getAccessToken()));
    }

    @Test
    public void aWrongPasswordOrAnUnknownAccountGivesItsEvent() throws Exception {
        module.loginUserWithEmailpass("ann@example.com", "guess");
        module.loginUserWithEmailpass("bob@example.com", "secret");
        // Both attempts are in flight at once, so the test waits for two events, not for either
        // event name, to be sure both answers have arrived.
        ReactHost.runUntil(() -> ReactHost.events.size() == 2);
        assertEquals("IncorrectPassword", ReactHost.lastEvent("onIncorrectPassword"));
        assertEquals("InvalidLoginAccount", ReactHost.lastEvent("onInvalidLoginAccount"));
    }

    @Test
    public void aResetForAKnownAccountGivesItsEvent() throws Exception {
        module.getResetPasswordEmail("ann@example.com");
        ReactHost.runUntil(() -> ReactHost.lastEvent("onSendResetPwdEmailSuccessfully") != null);
        assertEquals("Reset e-mail sent to ann@example.com",
                ReactHost.lastEvent("onSendResetPwdEmailSuccessfully"));
    }

    @Test
    public void requestsWithoutATokenAreHeldBackAndLaterCarryTheStoredOnes() throws Exception {
        // Logging out first leaves no stored token for the GetZones request below.
        module.logoutDefaultUser();
        NativeServices services = NativeServicesImpl.shared(null);
        services.requestGrpcApi2(new ArrayList<>(Arrays.asList(
                "ann@example.com", "GetZones", "zone", "all", "0", "", "", "json", "", "")));
        // The test waits for the ResetPwd round trip, so the held GetZones has had as long to
        // reach the server as a later request did.
        module.getResetPasswordEmail("ann@example.com");
        ReactHost.runUntil(() -> ReactHost.lastEvent("onSendResetPwdEmailSuccessfully") != null);
        assertNull(lastReceived("GetZones"));
        // Before setApi2devtyp is called, requests are expected to carry devtyp IASD.
        assertEquals("IASD", lastReceived("ResetPwd").getDevtyp());

        // Tokens and device type are stored here. The request below leaves devtyp, token and sid
        // empty, so the stored values must fill them, and the sid carries the refresh token.
        services.setGrpcApi2Tokens("access-1", "refresh-1");
        module.setApi2devtyp("IZONE");
        services.requestGrpcApi2(new ArrayList<>(Arrays.asList(
                "ann@example.com", "GetZones", "zone", "all", "3", "", "", "json", "", "")));
        ReactHost.runUntil(() -> lastReceived("GetZones") != null);
        Api2.ASRequest sent = lastReceived("GetZones");
        assertNotNull(sent);
        assertEquals("access-1", sent.getAccessToken());
        assertEquals("refresh-1", sent.getSid());
        assertEquals("IZONE", sent.getDevtyp());
        // Argument 1 is the string index and argument 2 is the idx field "3" parsed to the number
        // 3.0.
        assertEquals("index", sent.getArgs().getValues(1).getStringValue());
        assertEquals(3.0, sent.getArgs().getValues(2).getNumberValue(), 0);
    }

    @Test
    public void aRequestWhoseIndexIsNoNumberIsDroppedAndTheNextStillGoes() throws Exception {
        NativeServices services = NativeServicesImpl.shared(null);
        // "three" cannot be parsed as an index, so GetModes is dropped. Waiting on GetSchedules,
        // which is sent after it, shows that the failure did not stop later requests.
        services.requestGrpcApi2(new ArrayList<>(Arrays.asList(
                "ann@example.com", "GetModes", "zone", "all", "three", "IZONE", "access-1", "json", "", "refresh-1")));
        services.requestGrpcApi2(new ArrayList<>(Arrays.asList(
                "ann@example.com", "GetSchedules", "zone", "all", "3", "IZONE", "access-1", "json", "", "refresh-1")));
        ReactHost.runUntil(() -> lastReceived("GetSchedules") != null);
        assertNull(lastReceived("GetModes"));
        assertNotNull(lastReceived("GetSchedules"));
    }
}
