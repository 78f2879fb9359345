/*
 * Serves API2 requests over gRPC with TLS on a loopback port, using a self-signed certificate that
 * shared() installs in AndroidCAStore and an address it puts in system properties. Each streamed
 * request is recorded in received and answered with its own sid. LoginUsr checks the password
 * stored by addAccount and issues a fresh access token. ResetPwd needs only a known account. Any
 * other command just echoes "<cmd> done" when its token was issued, with no per-command behaviour.
 */
package host;

import au.com.garnolia.libizone.API2Grpc;
import au.com.garnolia.libizone.Api2;

import io.grpc.Server;
import io.grpc.TlsServerCredentials;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the API2 cloud service, which is not here: a gRPC API2 server on loopback over TLS
 * that holds the accounts a run gives it. LoginUsr answers fresh tokens or the service's failure
 * texts, ResetPwd succeeds for a known account, and any other command needs a valid access token.
 * Each answer carries its request's sid; the requests received are kept.
 */
public class Api2Server extends API2Grpc.API2ImplBase {
    private static Api2Server shared;
    public final List<Api2.ASRequest> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    /**
     * Starts the one server of a run and points API2Client at it: its certificate goes into the
     * device's CA store and its address into the settings API2Client reads.
     */
    public static synchronized Api2Server shared() throws IOException {
        if (shared == null) {
            HeldCertificate certificate =
                    new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            shared = new Api2Server();
            Server server = OkHttpServerBuilder.forPort(0, TlsServerCredentials.create(
                    new ByteArrayInputStream(certificate.certificatePem().getBytes(StandardCharsets.UTF_8)),
                    new ByteArrayInputStream(certificate.privateKeyPkcs8Pem().getBytes(StandardCharsets.UTF_8))))
                    .addService(shared).build().start();
            AndroidCAStore.install("api2", certificate.certificate());
            System.setProperty("api2.host", "127.0.0.1");
            System.setProperty("api2.port", String.valueOf(server.getPort()));
        }
        return shared;
    }

    public void addAccount(String email, String password) {
        passwords.put(email, password);
    }

    @Override
    public StreamObserver<Api2.ASRequest> actionOn(StreamObserver<Api2.ASResponse> responses) {
        return new StreamObserver<Api2.ASRequest>() {
            @Override
            public void onNext(Api2.ASRequest request) {
                received.add(request);
                responses.onNext(answer(request).setSid(request.getSid()).build());
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                responses.onCompleted();
            }
        };
    }

    private Api2.ASResponse.Builder answer(Api2.ASRequest request) {
        String password = passwords.get(request.getUid());
        switch (request.getCmd()) {
            case "LoginUsr":
                if (password == null) {
                    return failure("Invalid login account");
                }
                if (!password.equals(request.getDatagram())) {
                    return failure("Incorrect password");
                }
                String accessToken = UUID.randomUUID().toString();
                accessTokens.add(accessToken);
                return success("{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\""
                        + UUID.randomUUID() + "\"}");
            case "ResetPwd":
                return password == null ? failure("Invalid login account")
                        : success("Reset e-mail sent to " + request.getUid());
            default:
                return accessTokens.contains(request.getAccessToken())
                        ? success(request.getCmd() + " done") : failure("Invalid access token");
        }
    }

    private static Api2.ASResponse.Builder success(String response) {
        return Api2.ASResponse.newBuilder().setSuccess(true).setResponse(response);
    }

    private static Api2.ASResponse.Builder failure(String response) {
        return Api2.ASResponse.newBuilder().setSuccess(false).setResponse(response);
    }
}
