// Stand-in for the PriorityPayments checkout REST API; not part of the library.
package standin.priority;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local PriorityPayments gateway on mockwebserver, answering from each request and from the
 * payments it stored.
 *
 * <pre>
 * PriorityStandIn priority = new PriorityStandIn("key", "secret");   // the only credentials accepted
 * priority.start();
 * endpoint.setUrl(priority.url());     // "http://127.0.0.1:port/checkout/v3/"
 * priority.shutdown();
 * </pre>
 *
 * Rules:
 * - Every call needs "Authorization: Basic base64(key:secret)" with the credentials given above,
 *   else 401 {"message":"Unauthorized","details":[...]}.
 * - GET merchant lists the merchant of those credentials.
 * - POST payment: a positive amount is a sale (an auth with "authOnly":true); it is DECLINED
 *   (status "Declined", authMessage "Declined", details ["Do not honor"]) when its cents end in 51,
 *   e.g. 10.51, else Approved for that amount with a new id, authCode and paymentToken. A positive
 *   amount with the paymentToken of an authorization captures it. A negative amount with a
 *   paymentToken refunds at most what is left of that payment. An unknown paymentToken, or a sale
 *   without a cardAccount, gives 400 {"errorCode":...,"message":...}. A chip read (cardAccount
 *   with emvData) is kept as received and answered with a cardAccount whose emvData is the
 *   issuer's reply, tag 8A "00" when approved, else "05" (Base64).
 * - DELETE payment/{id} voids an approved payment (id or paymentToken) not voided yet, else 404
 *   {"message":...,"details":[...]}.
 * - GET payment?limit=N gives {"records":[the last N payments]}; GET payment/{id} gives one payment.
 */
public class PriorityStandIn {

    private final String authorization;
    private final MockWebServer server = new MockWebServer();
    private final AtomicLong nextId = new AtomicLong(5000);
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, JsonObject> cardAccounts = new LinkedHashMap<>();

    public PriorityStandIn(String key, String secret) {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                synchronized (PriorityStandIn.this) {
                    requests.add(request.getMethod() + " " + request.getPath());
                    if (!authorization.equals(request.getHeader("Authorization"))) {
                        return error(401, null, "Unauthorized", "Invalid credentials");
                    }
                    try {
                        return answer(request.getMethod(), request.getRequestUrl(), body);
                    } catch (Exception e) {
                        return error(400, "InvalidRequest", String.valueOf(e.getMessage()), null);
                    }
                }
            }
        });
    }

    public void start() throws IOException {
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String url() {
        return server.url("/checkout/v3/").toString();
    }

    /** "METHOD /path?query" of each request, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized JsonObject payment(String id) {
        return payments.get(id);
    }

    /** The cardAccount received with the chip read payment of that id. */
    public synchronized JsonObject cardAccount(String id) {
        return cardAccounts.get(id);
    }

    private MockResponse answer(String method, HttpUrl url, String body) {
        // path below the base "checkout/v3/": "payment", "payment/{id}" or "merchant"
        List<String> segments = url.pathSegments().subList(2, url.pathSegments().size());
        String resource = segments.get(0);
        String id = segments.size() > 1 ? segments.get(1) : null;
        if (resource.equals("merchant") && method.equals("GET")) {
            JsonObject merchant = new JsonObject();
            merchant.addProperty("id", Math.abs(authorization.hashCode()));
            JsonArray records = new JsonArray();
            records.add(merchant);
            return ok(records("records", records));
        }
        if (!resource.equals("payment")) {
            return error(404, null, "Not found", url.encodedPath());
        }
        if (method.equals("POST")) {
            return pay(JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("DELETE")) {
            JsonObject payment = find(id);
            if (payment == null || !"Approved".equals(payment.get("status").getAsString())) {
                return error(404, null, "Payment not found", "No approved payment " + id);
            }
            payment.addProperty("status", "Voided");
            return ok(payment);
        }
        if (id != null) {
            JsonObject payment = find(id);
            return payment != null ? ok(payment) : error(404, null, "Payment not found", "No payment " + id);
        }
        String limit = url.queryParameter("limit");
        List<JsonObject> all = new ArrayList<>(payments.values());
        int n = limit == null || Integer.parseInt(limit) <= 0 ? all.size() : Math.min(all.size(), Integer.parseInt(limit));
        JsonArray records = new JsonArray();
        for (JsonObject payment : all.subList(all.size() - n, all.size())) {
            records.add(payment);
        }
        return ok(records("records", records));
    }

    private MockResponse pay(JsonObject request) {
        BigDecimal amount = new BigDecimal(request.get("amount").getAsString());
        JsonObject original = request.has("paymentToken") ? find(request.get("paymentToken").getAsString()) : null;
        if (request.has("paymentToken") && original == null) {
            return error(400, "InvalidPaymentToken", "Unknown payment token", null);
        }
        if (original == null && !request.has("cardAccount")) {
            return error(400, "InvalidCardAccount", "Card account required", null);
        }
        JsonObject payment = request.deepCopy();
        String id = Long.toString(nextId.incrementAndGet());
        payment.addProperty("id", id);
        payment.addProperty("paymentToken", "P" + id);
        payment.remove("cardAccount");
        if (amount.signum() < 0) {
            BigDecimal left = original.get("amount").getAsBigDecimal().subtract(refunded(original));
            if (amount.negate().compareTo(left) > 0) {
                return error(400, "InvalidAmount", "Refund exceeds the amount left to refund", null);
            }
            original.addProperty("refunded", refunded(original).add(amount.negate()).toPlainString());
            payment.addProperty("type", "Return");
        } else if (original != null) {
            if (!original.has("authOnly") || amount.compareTo(original.get("amount").getAsBigDecimal()) > 0) {
                return error(400, "InvalidCapture", "Nothing to capture for this amount", null);
            }
            original.remove("authOnly");
            payment.addProperty("type", "Sale");
        } else {
            payment.addProperty("type", request.has("authOnly") ? "Authorization" : "Sale");
        }
        boolean declined = amount.signum() > 0 && original == null
                && amount.movePointRight(2).abs().toBigInteger().mod(java.math.BigInteger.valueOf(100)).intValue() == 51;
        if (declined) {
            payment.addProperty("status", "Declined");
            payment.addProperty("authCode", "");
            payment.addProperty("authMessage", "Declined");
            JsonArray details = new JsonArray();
            details.add("Do not honor");
            payment.add("details", details);
        } else {
            payment.addProperty("status", "Approved");
            payment.addProperty("authCode", "PP" + id);
            payment.addProperty("authMessage", "Approved");
        }
        JsonObject card = request.getAsJsonObject("cardAccount");
        if (card != null && card.has("emvData")) {
            cardAccounts.put(id, card);
            JsonObject issuer = new JsonObject();
            issuer.addProperty("emvData", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x8A, 2, '0', (byte) (declined ? '5' : '0')}));
            payment.add("cardAccount", issuer);
        }
        payment.addProperty("amount", amount.toPlainString());
        payments.put(id, payment);
        return ok(payment);
    }

    private JsonObject find(String idOrToken) {
        if (idOrToken == null) {
            return null;
        }
        return payments.get(idOrToken.startsWith("P") ? idOrToken.substring(1) : idOrToken);
    }

    private static BigDecimal refunded(JsonObject payment) {
        return payment.has("refunded") ? payment.get("refunded").getAsBigDecimal() : BigDecimal.ZERO;
    }

    private static JsonObject records(String name, JsonArray array) {
        JsonObject object = new JsonObject();
        object.add(name, array);
        return object;
    }

    private static MockResponse ok(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String errorCode, String message, String detail) {
        JsonObject body = new JsonObject();
        if (errorCode != null) {
            body.addProperty("errorCode", errorCode);
        }
        body.addProperty("message", message);
        if (detail != null) {
            JsonArray details = new JsonArray();
            details.add(detail);
            body.add("details", details);
        }
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
