/*
 * Sends requests over a streaming gRPC call and delivers each response to a listener on the main
 * thread. The constructor builds a TLS channel that trusts the device CA keystore, then starts one
 * background looper thread. asRequest posts its work to that thread. The work opens a call, sends
 * a single ASRequest, half-closes it, and waits up to 10 seconds on a latch that either end event
 * releases. The failed field is shared between the gRPC callback threads and the background
 * thread.
 */
package au.com.garnolia.libizone;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.protobuf.ListValue;
import com.google.protobuf.Value;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class API2Client  {

    /**
     * Built once over the TLS channel, and each request opens its own call through it.
     */
    private API2Grpc.API2Stub asyncStub;
    private Handler mainHandler;
    private Handler backgroundHandler;
    /**
     * Written by gRPC callback threads and read by the background thread after the latch wait,
     * hence volatile; it holds the error of the latest call, or null.
     */
    private volatile Throwable failed;
    private Context context;
    private NativeServicesImpl.API2Listener listener;
    /**
     * The endpoint comes from the api2.host and api2.port system properties, falling back to these
     * literals; field initialisers run before the constructor body, so initializeChannel sees
     * them.
     */
    String host = System.getProperty("api2.host", "grpc.example");
    int port = Integer.getInteger("api2.port", 10033);

    public API2Client(Context c, NativeServicesImpl.API2Listener l) {
        mainHandler = new Handler(Looper.getMainLooper());
        context = c;
        listener = l;
        // Order matters: the channel needs the context assigned above, and the listener is set
        // before any response can arrive.
        initializeChannel();
        initializeThreads();
    }

    private void initializeChannel() {
        SSLSocketFactory factory = createSSLSocketFactory(context);
        ManagedChannel channel =
                OkHttpChannelBuilder.forAddress(host, port).sslSocketFactory(factory).build();
        asyncStub = API2Grpc.newStub(channel);
    }


    /**
     * A single looper thread runs every asRequest body, so requests execute one at a time in
     * posting order, each occupying the thread for up to the latch timeout.
     */
    private void initializeThreads(){
        HandlerThread handlerThread = new HandlerThread("Api2");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        backgroundHandler = new Handler(looper);
    }

    /**
     * Each response is moved onto the UI looper so the listener always runs on the main thread,
     * tagged with the command that produced it.
     */
    private void sendToMainThread(final Api2.ASResponse rsp, final String cmd) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAPI2RespReceived(rsp, cmd);
            }
        });
    }

    /**
     * Returns immediately; building, sending and waiting all happen later on the background
     * thread.
     */
    public void asRequest(final String uid,
                          final String cmd,
                          final String mod, final String typ, final String idx, final String devtyp,
                          final String token, final String proto, final String data, final String sid) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared so that a failure from an earlier request is not reported for this one.
                failed = null;
                final CountDownLatch finishLatch = new CountDownLatch(1);
                // Every response message is forwarded as it arrives, while either onError or
                // onCompleted releases the latch.
                StreamObserver<Api2.ASRequest> requestSender = asyncStub.actionOn(
                        new StreamObserver<Api2.ASResponse>() {
                            @Override
                            public void onNext(Api2.ASResponse asrsp) {
                                sendToMainThread(asrsp, cmd);
                            }
                            @Override
                            public void onError(Throwable t) {
                                failed = t;
                                finishLatch.countDown();
                            }
                            @Override
                            public void onCompleted() {
                                finishLatch.countDown();
                            }
                        });

                try {
                    // For typ "zone" and idx "3", args become the list ["zone", "index", 3.0],
                    // with the index stored as a number; a non-numeric idx makes parseInt throw
                    // before anything is sent.
                    requestSender.onNext(
                            Api2.ASRequest.newBuilder()
                                    .setUid(uid)
                                    .setCmd(cmd)
                                    .setModule(mod)
                                    .setArgs(
                                            ListValue.newBuilder()
                                                    .addValues(Value.newBuilder()
                                                            .setStringValue(typ)
                                                            .build())
                                                    .addValues(Value.newBuilder()
                                                            .setStringValue("index")
                                                            .build())
                                                    .addValues(Value.newBuilder()
                                                            .setNumberValue(Integer.parseInt(idx))
                                                            .build())
                                                    .build())

                                    .setDevtyp(devtyp)
                                    .setAccessToken(token)
                                    .setDatagram(data)
                                    .setProtocolName(proto)
                                    .setSid(sid)
                                    .build());
                    // Half-closes the outgoing side after the single message, and the server then
                    // ends its response stream with onCompleted or onError.
                    requestSender.onCompleted();
                } catch (Exception e) {
                    // Any failure while building or sending is reported on the outgoing stream
                    // instead of completing it, so the call terminates with that error.
                    requestSender.onError(e);
                }
                try {
                    // Waits at most 10 seconds; on timeout it logs and returns without checking
                    // failed.
                    if (!finishLatch.await(10, TimeUnit.SECONDS)) {
                        Log.d("Api2",
                                "Could not finish rpc within 1 minute, the server is likely down");
                        return;
                    }
                } catch (Exception e) {
                    requestSender.onError(e);
                }
                // Failures are only logged, and the listener receives nothing for them.
                if (failed != null) {
                    Log.d("Api2", "Failed");
                }
            }
        });
    }



    /**
     * Any exception, including an unavailable keystore type, is rethrown unchecked and so
     * propagates out of the constructor.
     */
    public SSLSocketFactory createSSLSocketFactory(Context ctx) {

        try {
            KeyStore ks = KeyStore.getInstance("AndroidCAStore");
            if (ks != null) {
                // The Android CA store must be loaded with null parameters before its aliases can
                // be read.
                ks.load(null,null);
                Enumeration<String> aliases = ks.aliases();

                // re-register the first certificate issued by Android
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                    // Stops at the first alias whose issuer name contains "Android" and writes
                    // that certificate back under the same alias; if none matches, the store is
                    // used unchanged.
                    if (cert.getIssuerDN().getName().contains("Android")) {
                        ks.setCertificateEntry(alias, cert);
                        break;
                    }
                }
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers take their trusted certificates from this keystore.
            trustManagerFactory.init(ks);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so the client presents no certificate of its own.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
