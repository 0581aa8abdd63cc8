// Stand-in for the SDK vendor's cloud API and log server; not part of the library.
package standin.cloud;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local cloud for CloudAPI on mockwebserver: the gateway API under /v1/ and the log server
 * under /api/. Every answer is computed from the request; what the SDK sends is stored for the
 * test to read.
 *
 * <pre>
 * CloudStandIn cloud = new CloudStandIn();
 * cloud.start();
 * CloudAPI.gatewayFlavors.put("standin", cloud.apiUrl());
 * CloudAPI.loggingServerFlavors.put("standin", cloud.logUrl());
 * CloudAPI.setFlavor("standin");
 * ...
 * cloud.shutdown();
 * </pre>
 *
 * Requests are signed with the headers Timestamp, TerminalKey = sha256hex(K:sha256hex(K):Timestamp)
 * and Hash = sha256hex(TerminalKey:Timestamp:K); the stand-in recomputes them and answers 401 when
 * they do not match. K is the device id for support keys, the support key on the log server, and
 * the terminal id on the gateway API.
 *
 * Log server (/api/):
 *  GET  supportkey/deviceid/{deviceId}        -> {"supportKey": supportKeyFor(deviceId, Passphrase, Descriptor)}
 *  POST supportkey/{key}/transaction/record    -> 200 {}, body kept in recordedTransactions
 *  PATCH supportkey/{key}                       -> 200 {}
 *  GET  supportKey/{key}/logging (websocket)    -> frames kept in logSocketFrames
 * Gateway API (/v1/):
 *  POST {portfolio}/terminals/{id}/logs         -> 202, body kept in logBatches
 *  POST {portfolio}/terminals/{id}/diagnostics  -> 200 {}, body kept in diagnostics
 *  PUT  {portfolio}/terminals/{id}/messages/{m} -> 200 {}, body kept in messageUpdates
 *  GET  {portfolio}/terminals/{id}/channels/control (websocket) -> frames kept in controlFrames;
 *       pushToControlChannel sends a frame to the terminal, dropControlChannel closes it
 * Any other path:
 *  POST /stream/...                             -> 202, body kept in logBatches (a streamLogTo target)
 */
public class CloudStandIn {
    private static final Pattern SUPPORT_KEY = Pattern.compile("/api/supportkey/deviceid/([^/?]+)");
    private static final Pattern RECORD = Pattern.compile("/api/supportkey/([^/?]+)/transaction/record");
    private static final Pattern SUPPORT_KEY_TERMINAL = Pattern.compile("/api/supportkey/([^/?]+)");
    private static final Pattern LOG_SOCKET = Pattern.compile("/api/supportKey/([^/?]+)/logging");
    private static final Pattern TERMINAL = Pattern.compile("/v1/([^/?]+)/terminals/([^/?]+)/([^?]+)");

    private final MockWebServer server = new MockWebServer();

    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public final BlockingQueue<String> logBatches = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> diagnostics = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> recordedTransactions = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> messageUpdates = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> controlFrames = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> logSocketFrames = new LinkedBlockingQueue<>();

    private volatile WebSocket controlSocket;
    private volatile WebSocket logSocket;
    private volatile CountDownLatch controlOpened = new CountDownLatch(1);
    private volatile CountDownLatch logOpened = new CountDownLatch(1);

    public CloudStandIn() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        if (controlSocket != null) controlSocket.close(1001, "shutdown");
        if (logSocket != null) logSocket.close(1001, "shutdown");
        server.shutdown();
    }

    /** Base URL of the gateway API, for CloudAPI.gatewayFlavors. */
    public String apiUrl() {
        return server.url("/v1/").toString();
    }

    /** Base URL of the log server, for CloudAPI.loggingServerFlavors. */
    public String logUrl() {
        return server.url("/api/").toString();
    }

    /** A URL that takes log batches, for a streamLogTo setting. */
    public String streamUrl(String name) {
        return server.url("/stream/" + name).toString();
    }

    /** The support key this stand-in issues for a device, passphrase and descriptor (each may be null). */
    public static String supportKeyFor(String deviceId, String passphrase, String descriptor) {
        return "SK" + sha256Hex(deviceId + "|" + passphrase + "|" + descriptor).substring(0, 10).toUpperCase();
    }

    /** How many support keys were asked for. */
    public int supportKeyRequestCount() {
        int count = 0;
        for (RecordedRequest request : requests) {
            if (SUPPORT_KEY.matcher(request.getPath()).lookingAt()) count++;
        }
        return count;
    }

    public boolean awaitControlChannel(long timeout, TimeUnit unit) throws InterruptedException {
        return controlOpened.await(timeout, unit);
    }

    public boolean awaitLogSocket(long timeout, TimeUnit unit) throws InterruptedException {
        return logOpened.await(timeout, unit);
    }

    /** Sends a text frame to the terminal over its control channel. */
    public boolean pushToControlChannel(String json) {
        return controlSocket != null && controlSocket.send(json);
    }

    /** Closes the control channel from the cloud side, as a server going away does. */
    public boolean dropControlChannel() {
        return controlSocket != null && controlSocket.close(1001, "going away");
    }

    /** Sends a text frame to the SDK over the log websocket. */
    public boolean pushToLogSocket(String json) {
        return logSocket != null && logSocket.send(json);
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        String method = request.getMethod();
        String body = request.getBody().readString(StandardCharsets.UTF_8);
        Matcher m;

        if ((m = SUPPORT_KEY.matcher(path)).lookingAt() && method.equals("GET")) {
            String deviceId = m.group(1);
            if (!signed(request, deviceId)) return unauthorized();
            String key = supportKeyFor(deviceId, request.getHeader("Passphrase"), request.getHeader("Descriptor"));
            return json(200, "{\"supportKey\":\"" + key + "\"}");
        }
        if ((m = RECORD.matcher(path)).lookingAt() && method.equals("POST")) {
            if (!signed(request, m.group(1))) return unauthorized();
            recordedTransactions.add(body);
            return json(200, "{}");
        }
        if ((m = LOG_SOCKET.matcher(path)).lookingAt()) {
            if (!signed(request, m.group(1))) return unauthorized();
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    logSocket = webSocket;
                    logOpened.countDown();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    logSocketFrames.add(text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, reason);
                }
            });
        }
        if ((m = SUPPORT_KEY_TERMINAL.matcher(path)).matches() && method.equals("PATCH")) {
            if (!signed(request, m.group(1))) return unauthorized();
            return json(200, "{}");
        }
        if ((m = TERMINAL.matcher(path)).lookingAt()) {
            String terminalId = m.group(2);
            String rest = m.group(3);
            if (!signed(request, terminalId)) return unauthorized();
            if (rest.equals("channels/control")) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        controlSocket = webSocket;
                        controlOpened.countDown();
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        controlFrames.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, reason);
                    }
                });
            }
            if (rest.equals("logs") && method.equals("POST")) {
                logBatches.add(body);
                return new MockResponse().setResponseCode(202);
            }
            if (rest.equals("diagnostics") && method.equals("POST")) {
                diagnostics.add(body);
                return json(200, "{}");
            }
            if (rest.startsWith("messages/") && method.equals("PUT")) {
                messageUpdates.add(body);
                return json(200, "{}");
            }
            return json(404, "{}");
        }
        if (path.startsWith("/stream/") && method.equals("POST")) {
            logBatches.add(body);
            return new MockResponse().setResponseCode(202);
        }
        return json(404, "{}");
    }

    /** Recomputes TerminalKey and Hash from the Timestamp header and the key. */
    private static boolean signed(RecordedRequest request, String key) {
        String ts = request.getHeader("Timestamp");
        String tk = request.getHeader("TerminalKey");
        String hash = request.getHeader("Hash");
        if (ts == null || tk == null || hash == null) return false;
        return tk.equals(sha256Hex(key + ":" + sha256Hex(key) + ":" + ts))
                && hash.equals(sha256Hex(tk + ":" + ts + ":" + key));
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    private static MockResponse unauthorized() {
        return json(401, "{\"error\":\"signature mismatch\"}");
    }

    private static String sha256Hex(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
