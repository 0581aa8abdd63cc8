// Stand-in for the Propay XML and JSON payment APIs; not part of the library.
package standin.propay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local Propay gateway on mockwebserver, answering from each request and from what it stored.
 *
 * <pre>
 * PropayStandIn propay = new PropayStandIn();
 * propay.start();
 * endpoint.setXmlApiBaseUrl(propay.xmlUrl());     // "http://127.0.0.1:port/xml/"
 * endpoint.setJsonApiBaseUrl(propay.jsonUrl());   // "http://127.0.0.1:port/json/"
 * propay.shutdown();
 * </pre>
 *
 * Rules:
 * - XML API (POST xml/propayapi.aspx, an XMLRequest document): transType 301 issues a new
 *   sessionToken when certStr, termid and accountNum are all given (status 00), else status 80
 *   without a token. transType 34 lists the stored transactions whose Comment1 equals the request's
 *   Comment1 (transNum, amount, txnType CCDebit, txnStatus CCDebit or CCDebitVoided). transType 06
 *   captures a stored authorization by transNum.
 * - JSON API (POST json/&lt;call&gt;): every call needs a SessionGuid this stand-in issued, else
 *   ResultCode 2. AuthorizeManualEntry, AuthorizeCardSwipe and AuthorizeEmv authorize
 *   CardData.Amount (cents, "1234" or "1234.00") with a new TransactionId and AuthorizationCode,
 *   and DECLINE (ResultCode 58, "Credit card declined") an amount whose cents end in 51, e.g. 10.51.
 *   CaptureAuthorizedTransaction captures the authorization named by AttemptNumber for at most its
 *   amount. VoidOrRefund voids or refunds the transaction named by AttemptNumber (once).
 *   An unknown AttemptNumber gives ResultCode 81, "Transaction does not exist".
 * - Replies: {"Result":{"ResultCode":0,"ResultMessage":"..."},
 *   "Transaction":{"TransactionId":"...","AuthorizationCode":"...","Amount":"cents"}}.
 */
public class PropayStandIn {

    /** A transaction stored by the stand-in. */
    public static class Txn {
        public String transNum;
        public long cents;
        public String comment1;
        public String state;   // AUTHORIZED, CAPTURED, DECLINED, VOIDED, VOID
    }

    private final MockWebServer server = new MockWebServer();
    private final AtomicLong nextId = new AtomicLong(1000);
    private final List<String> sessions = new ArrayList<>();
    private final Map<String, Txn> transactions = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    public PropayStandIn() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                synchronized (PropayStandIn.this) {
                    requests.add(request.getMethod() + " " + request.getPath());
                    try {
                        String path = request.getRequestUrl().encodedPath();
                        if (path.startsWith("/xml/")) {
                            return xml(body);
                        }
                        return json(path.substring(path.lastIndexOf('/') + 1), body);
                    } catch (Exception e) {
                        return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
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

    public String xmlUrl() {
        return server.url("/xml/").toString();
    }

    public String jsonUrl() {
        return server.url("/json/").toString();
    }

    /** "METHOD /path" of each request, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Txn transaction(String transNum) {
        return transactions.get(transNum);
    }

    // XML API

    private MockResponse xml(String body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String transType = text(root, "transType");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><XMLResponse>");
        if ("301".equals(transType)) {
            out.append("<XMLTrans><transType>301</transType>");
            if (!text(root, "certStr").isEmpty() && !text(root, "termid").isEmpty() && !text(root, "accountNum").isEmpty()) {
                String token = UUID.randomUUID().toString();
                sessions.add(token);
                out.append("<sessionToken>").append(token).append("</sessionToken><status>00</status>");
            } else {
                out.append("<status>80</status>");
            }
            out.append("</XMLTrans>");
        } else if ("34".equals(transType)) {
            out.append("<XMLTransactions>");
            for (Txn t : transactions.values()) {
                if (t.comment1 != null && t.comment1.equals(text(root, "Comment1"))) {
                    out.append("<XMLTrans><transNum>").append(t.transNum).append("</transNum><amount>").append(t.cents)
                            .append("</amount><txnType>CCDebit</txnType><txnStatus>")
                            .append("VOIDED".equals(t.state) ? "CCDebitVoided" : "CCDebit").append("</txnStatus></XMLTrans>");
                }
            }
            out.append("</XMLTransactions>");
        } else if ("06".equals(transType)) {
            Txn t = transactions.get(text(root, "transNum"));
            out.append("<XMLTrans><transType>06</transType>");
            if (t != null && "AUTHORIZED".equals(t.state)) {
                t.state = "CAPTURED";
                out.append("<status>00</status><id>").append(t.transNum).append("</id><amount>").append(t.cents)
                        .append("</amount><authCode>").append(authCode(t.transNum)).append("</authCode><authMessage>Captured</authMessage>");
            } else {
                out.append("<status>81</status><authMessage>Transaction does not exist</authMessage>");
            }
            out.append("</XMLTrans>");
        } else {
            out.append("<XMLTrans><status>21</status></XMLTrans>");
        }
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(out.append("</XMLResponse>").toString());
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    // JSON API

    private MockResponse json(String call, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String session = string(request, "SessionGuid");
        if (session == null || !sessions.contains(session)) {
            return reply(2, "Invalid session", null);
        }
        switch (call) {
            case "AuthorizeManualEntry":
            case "AuthorizeCardSwipe":
            case "AuthorizeEmv": {
                JsonObject cardData = request.getAsJsonObject("CardData");
                Txn t = new Txn();
                t.transNum = Long.toString(nextId.incrementAndGet());
                t.cents = cents(string(cardData, "Amount"));
                t.comment1 = string(cardData, "Comment1");
                t.state = t.cents % 100 == 51 ? "DECLINED" : "AUTHORIZED";
                transactions.put(t.transNum, t);
                if ("DECLINED".equals(t.state)) {
                    return reply(58, "Credit card declined", t);
                }
                return reply(0, "Approved", t);
            }
            case "CaptureAuthorizedTransaction": {
                Txn t = transactions.get(string(request, "AttemptNumber"));
                if (t == null || !"AUTHORIZED".equals(t.state)) {
                    return reply(81, "Transaction does not exist", null);
                }
                long amount = cents(string(request.getAsJsonObject("CardData"), "Amount"));
                if (amount > t.cents) {
                    return reply(25, "Invalid amount", t);
                }
                t.cents = amount;
                t.state = "CAPTURED";
                return reply(0, "Captured", t);
            }
            case "VoidOrRefund": {
                Txn original = transactions.get(string(request, "AttemptNumber"));
                if (original == null || "VOIDED".equals(original.state) || "DECLINED".equals(original.state)) {
                    return reply(81, "Transaction does not exist", null);
                }
                original.state = "VOIDED";
                Txn t = new Txn();
                t.transNum = Long.toString(nextId.incrementAndGet());
                t.cents = cents(string(request, "Amount"));
                t.state = "VOID";
                transactions.put(t.transNum, t);
                return reply(0, "Voided", t);
            }
            default:
                return new MockResponse().setResponseCode(404).setBody("Unknown call " + call);
        }
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static long cents(String amount) {
        return amount == null ? 0 : new BigDecimal(amount).longValue();
    }

    private static String authCode(String transNum) {
        return "A" + Integer.toHexString(transNum.hashCode() & 0xfffff).toUpperCase();
    }

    private static MockResponse reply(int code, String message, Txn t) {
        JsonObject result = new JsonObject();
        result.addProperty("ResultCode", code);
        result.addProperty("ResultMessage", message);
        JsonObject reply = new JsonObject();
        reply.add("Result", result);
        if (t != null) {
            JsonObject transaction = new JsonObject();
            transaction.addProperty("TransactionId", t.transNum);
            if (code == 0) {
                transaction.addProperty("AuthorizationCode", authCode(t.transNum));
            }
            transaction.addProperty("Amount", Long.toString(t.cents));
            reply.add("Transaction", transaction);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }
}
