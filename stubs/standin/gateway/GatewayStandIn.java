// Stand-in for the core (com.elvevo.core) payment gateway REST API; not part of the library.
package standin.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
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
 * A local gateway for the core's REST client (admin.rest.openapi.api.*Api), built on mockwebserver.
 * Every answer is computed from the request and from what the stand-in stored before.
 *
 * <pre>
 * GatewayStandIn gateway = new GatewayStandIn("apiKey");   // the only API key it accepts
 * gateway.start();
 * String url = gateway.url();          // "http://localhost:port/" (loopback), the terminal's gateway URL
 * ...
 * gateway.shutdown();
 * </pre>
 *
 * Settings (call before the requests they affect): setCurrency("USD"), setTimeZone(...),
 * setTokenLifetimeHours(h), revokeTokens(), setAllowUnreferencedRefunds(b), setRefundNeedsSettlement(b),
 * setSupportedDeviceTypes(...), setHealthy(b), setBalance(category, amount).
 * Looking at what it stored: requests() ("METHOD /path?query" in arrival order), requestCount(), lastBody(pathPart),
 * tokensIssued(), transaction(uniqueRef), transactions(), terminal(terminalId), credentials(merchantRef).
 *
 * Any terminal id is known; a terminal starts with currency USD, time zone America/New_York, the tax
 * "State Tax" 8% and percentage tips 10, 15 and 20.
 *
 * Rules:
 * - POST tokens needs "Authorization: Basic &lt;apiKey&gt;" (401 X_401_001 otherwise); every other call
 *   except GET common/healthCheck needs "Authorization: Bearer &lt;live token&gt;" (401 X_401_002 otherwise).
 * - A payment (and an EBT payment) is DECLINED (result code "D", processor code "51") when its total
 *   amount ends in .51 (e.g. 10.51); any other positive total is approved (result code "A") for that
 *   amount, with a new unique reference. A total of zero or less gives 422 X_422_001 on totalAmount; an
 *   order currency other than the terminal's gives 422 X_422_033.
 * - Approved payments stay in the open batch (status READY, or PENDING without auto capture) until
 *   POST terminals/{id}/endOfDay closes it (status COMPLETE, batch CLOSED).
 * - A referenced refund needs an amount within what is left to refund of an approved payment (else 422
 *   "Invalid Refund Amount"); after setRefundNeedsSettlement(true) also a settled payment (else 422
 *   X_422_037, "void it instead"). A reversal needs an open-batch payment
 *   or refund (else 422 "Transaction can not be voided"). Unknown references give 422 X_422_072.
 * - PATCH payments/{ref} stores the cardholder signature and the receipt e-mail/phone, and a tip makes a
 *   new total (subtotal + taxes + tip) and authorized amount; a void or declined payment gives 422 X_422_060.
 * - Unreferenced refunds need allowUnreferencedRefunds (else 422 X_422_012).
 * - Stored credentials: a merchant reference can be stored once (else 422 X_422_021); an unknown one gives
 *   404 X_404_002. Security check is CVV_VALIDATED when a CVV came with the card, else NOT_VALIDATED.
 * - In GET transactions refunds have negative amounts.
 * - EBT balances start at 100.00 FOOD_STAMP and 50.00 CASH and go down with approved EBT sales.
 *
 * Paths (relative to url()): POST tokens; GET/PATCH terminals/{id}; GET terminals/{id}/devices/{type};
 * POST terminals/{id}/endOfDay; POST payments; GET/PATCH payments/{ref}; POST payments/{ref}/reverse;
 * POST payments/{ref}/refund; POST refunds; GET refunds/{ref}; POST refunds/{ref}/reverse;
 * GET transactions; POST credentials; GET/PUT/DELETE credentials/{merchantRef}; POST cards/balanceInquiry;
 * GET common/healthCheck.
 */
public class GatewayStandIn {

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final String apiKey;
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 100000);

    private final Map<String, Instant> tokens = new LinkedHashMap<>();
    private final Map<String, JsonObject> terminals = new LinkedHashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, JsonObject> credentials = new LinkedHashMap<>();
    private final Map<String, BigDecimal> balances = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> lastBodies = Collections.synchronizedMap(new LinkedHashMap<>());

    private String currency = "USD";
    private String timeZone = "America/New_York";
    private int tokenLifetimeHours = 1;
    private boolean allowUnreferencedRefunds = true;
    private boolean healthy = true;
    private boolean refundNeedsSettlement;
    private List<String> supportedDeviceTypes = new ArrayList<>(List.of("BBPOS_CHIPPER", "INGENICO_MOBY", "IDTECH_VP3300"));

    public GatewayStandIn(String apiKey) {
        this.apiKey = apiKey;
        balances.put("FOOD_STAMP", new BigDecimal("100.00"));
        balances.put("CASH", new BigDecimal("50.00"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    // ---------------------------------------------------------------- public API

    public void start() throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Base URL ending with "/". */
    public String url() {
        return server.url("/").toString();
    }

    public synchronized void setCurrency(String currency) {
        this.currency = currency;
        for (JsonObject t : terminals.values()) {
            t.getAsJsonObject("bankSettings").addProperty("baseCurrency", currency);
        }
    }

    public synchronized void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public synchronized void setTokenLifetimeHours(int hours) {
        this.tokenLifetimeHours = hours;
    }

    /** Every token issued so far stops being accepted. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    public synchronized void setAllowUnreferencedRefunds(boolean allow) {
        this.allowUnreferencedRefunds = allow;
    }

    /** With true, a payment must be settled (batch closed) before it can be refunded; default false. */
    public synchronized void setRefundNeedsSettlement(boolean needed) {
        this.refundNeedsSettlement = needed;
    }

    public synchronized void setSupportedDeviceTypes(String... types) {
        this.supportedDeviceTypes = new ArrayList<>(List.of(types));
    }

    public synchronized void setHealthy(boolean healthy) {
        this.healthy = healthy;
    }

    /** Sets the EBT balance of a benefit category (FOOD_STAMP or CASH). */
    public synchronized void setBalance(String benefitCategory, BigDecimal amount) {
        balances.put(benefitCategory, amount);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public int requestCount() {
        return requests().size();
    }

    /** Body of the last request whose "METHOD /path" contains pathPart, or null. */
    public String lastBody(String pathPart) {
        synchronized (lastBodies) {
            String found = null;
            for (Map.Entry<String, String> e : lastBodies.entrySet()) {
                if (e.getKey().contains(pathPart)) {
                    found = e.getValue();
                }
            }
            return found;
        }
    }

    public synchronized int tokensIssued() {
        return (int) issued;
    }

    /** The stored payment or refund as the gateway answers it, plus "batch", "cardholderSignature" and "customer". */
    public synchronized JsonObject transaction(String uniqueRef) {
        Txn t = find(uniqueRef);
        return t == null ? null : t.stored();
    }

    public synchronized List<JsonObject> transactions() {
        List<JsonObject> list = new ArrayList<>();
        for (Txn t : txns) {
            list.add(t.stored());
        }
        return list;
    }

    public synchronized JsonObject terminal(String terminalId) {
        return terminalSettings(terminalId).deepCopy();
    }

    public synchronized JsonObject credentials(String merchantReference) {
        JsonObject c = credentials.get(merchantReference);
        return c == null ? null : c.deepCopy();
    }

    // ---------------------------------------------------------------- dispatch

    private long issued;

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().replaceAll("^/+", "");
        String method = request.getMethod();
        String body = request.getBody().readUtf8();
        String key = method + " /" + path;
        requests.add(key + (url.encodedQuery() != null ? "?" + url.encodedQuery() : ""));
        lastBodies.remove(key);
        lastBodies.put(key, body);
        String[] p = path.split("/");
        try {
            if (path.equals("common/healthCheck") && method.equals("GET")) {
                return healthy ? json(200, obj("status", "UP")) : json(503, obj("status", "DOWN"));
            }
            if (path.equals("tokens") && method.equals("POST")) {
                return authenticate(request.getHeader("Authorization"));
            }
            if (!List.of("terminals", "payments", "refunds", "transactions", "credentials", "cards").contains(p[0])) {
                return new MockResponse().setResponseCode(404).setBody("Not Found");
            }
            if (!authorized(request.getHeader("Authorization"))) {
                return error(401, "X_401_002", "Invalid or expired authorization token", "HEADER", "Authorization");
            }
            JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (p[0].equals("terminals") && p.length >= 2) {
                if (p.length == 2 && method.equals("GET")) return json(200, terminalSettings(p[1]));
                if (p.length == 2 && method.equals("PATCH")) return updateTerminal(p[1], in);
                if (p.length == 3 && p[2].equals("endOfDay") && method.equals("POST")) return endOfDay(p[1]);
                if (p.length == 4 && p[2].equals("devices") && method.equals("GET")) return deviceType(p[1], p[3]);
            }
            if (p[0].equals("payments")) {
                if (p.length == 1 && method.equals("POST")) return payment(in);
                Txn t = p.length >= 2 ? find(p[1]) : null;
                if (p.length >= 2 && (t == null || !t.kind.equals("PAYMENT"))) return notFound();
                if (p.length == 2 && method.equals("GET")) return json(200, t.toJson());
                if (p.length == 2 && method.equals("PATCH")) return updatePayment(t, in);
                if (p.length == 3 && p[2].equals("reverse") && method.equals("POST")) return reverse(t, in);
                if (p.length == 3 && p[2].equals("refund") && method.equals("POST")) return refund(t, in);
            }
            if (p[0].equals("refunds")) {
                if (p.length == 1 && method.equals("POST")) return unreferencedRefund(in);
                Txn t = p.length >= 2 ? find(p[1]) : null;
                if (p.length >= 2 && (t == null || !t.kind.equals("REFUND"))) return notFound();
                if (p.length == 2 && method.equals("GET")) return json(200, t.toJson());
                if (p.length == 3 && p[2].equals("reverse") && method.equals("POST")) return reverse(t, in);
            }
            if (path.equals("transactions") && method.equals("GET")) return search(url);
            if (p[0].equals("credentials")) {
                if (p.length == 1 && method.equals("POST")) return storeCredentials(in);
                if (p.length == 2) return credentials(method, p[1], url.queryParameter("terminal"), in);
            }
            if (path.equals("cards/balanceInquiry") && method.equals("POST")) return balanceInquiry(in);
            return new MockResponse().setResponseCode(404).setBody("Not Found");
        } catch (RuntimeException e) {
            return error(400, "X_400_001", "Malformed request: " + e, "BODY", null);
        }
    }

    // ---------------------------------------------------------------- auth

    private MockResponse authenticate(String authorization) {
        if (authorization == null || !authorization.equals("Basic " + apiKey)) {
            return error(401, "X_401_001", "Invalid API key", "HEADER", "Authorization");
        }
        String token = "tok" + (++issued) + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(token, now().plusSeconds(tokenLifetimeHours * 3600L));
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        out.addProperty("expiresIn", tokenLifetimeHours);
        out.addProperty("enableReceipts", true);
        return json(200, out);
    }

    private boolean authorized(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return false;
        }
        Instant expiry = tokens.get(authorization.substring("Bearer ".length()));
        return expiry != null && now().isBefore(expiry);
    }

    // ---------------------------------------------------------------- settings

    private JsonObject terminalSettings(String terminalId) {
        JsonObject t = terminals.get(terminalId);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("paymentProcessor", "STANDIN");
            t.addProperty("terminalNumber", terminalId);
            JsonObject merchant = obj("name", "Stand-in Merchant " + terminalId);
            merchant.addProperty("phone", "5550100");
            JsonObject address = obj("line1", "1 Main Street");
            address.addProperty("line2", "Suite 2");
            address.addProperty("city", "Springfield");
            address.addProperty("postalCode", "12345");
            address.addProperty("country", "US");
            merchant.add("address", address);
            t.add("merchantDetails", merchant);
            JsonObject bank = obj("baseCurrency", currency);
            bank.addProperty("enableAutomaticSettle", false);
            t.add("bankSettings", bank);
            JsonObject location = obj("country", "US");
            location.addProperty("timeZone", timeZone);
            t.add("terminalLocation", location);
            JsonObject features = new JsonObject();
            for (String f : new String[]{"allowEmv", "allowKeyed", "allowMagStripe", "allowMagStripeFallback",
                    "allowOfflineSales", "allowPartialRefund", "allowTax", "allowTip", "allowGooglePay", "allowApplePay"}) {
                features.addProperty(f, true);
            }
            JsonObject surcharge = new JsonObject();
            surcharge.addProperty("enable", false);
            surcharge.addProperty("percentage", 0.0);
            features.add("surcharge", surcharge);
            JsonObject secure = new JsonObject();
            secure.addProperty("enable", true);
            secure.addProperty("enableSecureCardValidation", false);
            secure.addProperty("forceSecureCardValidation", false);
            features.add("secureCredentials", secure);
            t.add("terminalFeatures", features);
            JsonObject fraud = new JsonObject();
            fraud.addProperty("allowCardholderSignatureBypass", true);
            fraud.addProperty("allowUnreferencedRefunds", allowUnreferencedRefunds);
            JsonObject avs = new JsonObject();
            avs.addProperty("enable", false);
            avs.addProperty("compulsory", false);
            avs.addProperty("autoDeclineOnFailure", false);
            fraud.add("addressVerification", avs);
            t.add("fraudDetection", fraud);
            JsonArray taxes = new JsonArray();
            JsonObject tax = obj("name", "State Tax");
            tax.addProperty("rate", 8.0);
            tax.addProperty("uniqueReference", newRef("X"));
            taxes.add(tax);
            t.add("terminalTaxes", taxes);
            JsonArray tips = new JsonArray();
            for (double pct : new double[]{10.0, 15.0, 20.0}) {
                JsonObject tip = obj("type", "PERCENTAGE");
                tip.addProperty("percentage", pct);
                tip.addProperty("currency", currency);
                tip.addProperty("uniqueReference", newRef("P"));
                tips.add(tip);
            }
            t.add("terminalTips", tips);
            JsonArray cards = new JsonArray();
            for (String c : new String[]{"VISA", "MASTERCARD", "AMEX", "DISCOVER"}) cards.add(c);
            t.add("supportedCards", cards);
            terminals.put(terminalId, t);
        }
        t.getAsJsonObject("fraudDetection").addProperty("allowUnreferencedRefunds", allowUnreferencedRefunds);
        t.getAsJsonObject("terminalLocation").addProperty("timeZone", timeZone);
        JsonArray devices = new JsonArray();
        for (String d : supportedDeviceTypes) devices.add(d);
        t.add("supportedDeviceTypes", devices);
        return t;
    }

    private MockResponse updateTerminal(String terminalId, JsonObject in) {
        JsonObject t = terminalSettings(terminalId);
        if (in.has("terminalTaxes") && in.get("terminalTaxes").isJsonArray()) {
            JsonArray taxes = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("terminalTaxes")) {
                JsonObject tax = e.getAsJsonObject().deepCopy();
                if (str(tax, "uniqueReference") == null) tax.addProperty("uniqueReference", newRef("X"));
                taxes.add(tax);
            }
            t.add("terminalTaxes", taxes);
        }
        if (in.has("terminalTips") && in.get("terminalTips").isJsonArray()) {
            JsonArray tips = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("terminalTips")) {
                JsonObject tip = e.getAsJsonObject().deepCopy();
                if (str(tip, "uniqueReference") == null) tip.addProperty("uniqueReference", newRef("P"));
                if (str(tip, "currency") == null) tip.addProperty("currency", currency);
                tips.add(tip);
            }
            t.add("terminalTips", tips);
        }
        return json(200, t);
    }

    private MockResponse endOfDay(String terminalId) {
        JsonObject t = terminalSettings(terminalId);
        for (Txn x : txns) {
            if (x.terminal.equals(terminalId) && x.batch.equals("OPEN")) {
                x.batch = "CLOSED";
                if (x.status.equals("READY")) x.status = "COMPLETE";
            }
        }
        return json(200, t);
    }

    private MockResponse deviceType(String terminalId, String type) {
        terminalSettings(terminalId);
        if (!supportedDeviceTypes.contains(type)) {
            return error(422, "X_422_040", "Device type " + type + " not found", "PATH", "deviceType");
        }
        JsonObject d = obj("type", type);
        d.addProperty("manufacturer", type.split("_")[0]);
        for (String s : new String[]{"supportsMagStripe", "supportsIcc", "supportsKeyed", "supportsContactless", "supportsPinEntry"}) {
            d.addProperty(s, true);
        }
        JsonArray apps = new JsonArray();
        String[][] aids = {{"VISA", "A0000000031010", "0140", "PARTIAL_VISA"}, {"MASTERCARD", "A0000000041010", "0002", "PARTIAL_EUROPAY"},
                {"AMEX", "A00000002501", "0001", "FULL"}};
        for (String[] a : aids) {
            JsonObject app = obj("card", a[0]);
            app.addProperty("identifier", a[1]);
            app.addProperty("version", a[2]);
            app.addProperty("matchType", a[3]);
            apps.add(app);
        }
        d.add("applications", apps);
        JsonArray certs = new JsonArray();
        JsonObject cert = obj("rid", "A000000003");
        cert.addProperty("certificate", "92");
        cert.addProperty("exponent", "03");
        certs.add(cert);
        d.add("certificates", certs);
        d.add("revokedCertificates", new JsonArray());
        JsonArray tags = new JsonArray();
        tags.add(tag("5F2A", String.format("%04d", numericCurrency(currency))));
        tags.add(tag("9F1A", "0840"));
        d.add("defaultEmvTags", tags);
        return json(200, d);
    }

    // ---------------------------------------------------------------- payments

    private MockResponse payment(JsonObject in) {
        String terminalId = str(in, "terminal");
        terminalSettings(terminalId);
        JsonObject order = in.has("order") && in.get("order").isJsonObject() ? in.getAsJsonObject("order") : new JsonObject();
        BigDecimal total = dec(order, "totalAmount");
        if (total == null || total.signum() <= 0) {
            return error(422, "X_422_001", "Invalid amount", "BODY", "totalAmount");
        }
        String cur = str(order, "currency");
        if (cur != null && !cur.equals(currency)) {
            return error(422, "X_422_033", "Invalid currency " + cur + " for terminal " + terminalId, "BODY", "currency");
        }
        Txn t = new Txn();
        t.kind = "PAYMENT";
        t.terminal = terminalId;
        t.orderId = str(order, "orderId") != null ? str(order, "orderId") : newRef("O");
        t.order = order.deepCopy();
        t.order.addProperty("orderId", t.orderId);
        t.order.addProperty("currency", currency);
        t.total = total;
        t.type = in.has("processAsSale") && !in.get("processAsSale").isJsonNull() && !in.get("processAsSale").getAsBoolean() ? "PRE_AUTH" : "SALE";
        boolean autoCapture = !in.has("autoCapture") || in.get("autoCapture").isJsonNull() || in.get("autoCapture").getAsBoolean();
        JsonObject account = in.has("customerAccount") && in.get("customerAccount").isJsonObject()
                ? in.getAsJsonObject("customerAccount") : new JsonObject();
        t.account = accountFrom(account);
        t.ebtCategory = ebtCategory(account);
        t.customer = in.has("customer") && in.get("customer").isJsonObject() ? in.getAsJsonObject("customer").deepCopy() : null;
        t.additional = in.has("additionalDataFields") && in.get("additionalDataFields").isJsonArray()
                ? in.getAsJsonArray("additionalDataFields").deepCopy() : new JsonArray();
        t.operator = str(in, "operator");
        boolean declined = total.setScale(2, RoundingMode.HALF_UP).remainder(BigDecimal.ONE).compareTo(new BigDecimal("0.51")) == 0;
        if (!declined && t.ebtCategory != null) {
            BigDecimal left = balances.getOrDefault(t.ebtCategory, BigDecimal.ZERO);
            declined = left.compareTo(total) < 0;
        }
        approveOrDecline(t, declined, autoCapture ? "READY" : "PENDING");
        if (!declined && t.ebtCategory != null) {
            balances.put(t.ebtCategory, balances.get(t.ebtCategory).subtract(total));
        }
        JsonObject security = new JsonObject();
        JsonObject cardDetails = account.has("cardDetails") && account.get("cardDetails").isJsonObject() ? account.getAsJsonObject("cardDetails") : null;
        security.addProperty("cvvResult", cardDetails != null && str(cardDetails, "cvv") != null ? "M" : "P");
        JsonObject billing = t.customer != null && t.customer.has("billingAddress") && t.customer.get("billingAddress").isJsonObject()
                ? t.customer.getAsJsonObject("billingAddress") : null;
        security.addProperty("avsResult", billing != null && str(billing, "postalCode") != null ? "Y" : "U");
        t.security = security;
        if ("EMV".equals(str(account, "payloadType"))) {
            t.emvTags = new JsonArray();
            t.emvTags.add(tag("8A", declined ? "3531" : "3030"));
            t.emvTags.add(tag("91", declined ? "0000000000000000" : "0A1B2C3D00000000"));
        }
        JsonObject cof = in.has("credentialOnFile") && in.get("credentialOnFile").isJsonObject() ? in.getAsJsonObject("credentialOnFile") : null;
        if (!declined && cof != null && cof.has("tokenize") && !cof.get("tokenize").isJsonNull() && cof.get("tokenize").getAsBoolean()) {
            String mref = str(cof, "merchantReference") != null ? str(cof, "merchantReference") : newRef("M");
            JsonObject c = newCredentials(terminalId, mref, t.account, cardDetails);
            credentials.put(mref, c);
            t.stored = c;
        }
        txns.add(t);
        return json(201, t.toJson());
    }

    private void approveOrDecline(Txn t, boolean declined, String approvedStatus) {
        t.uniqueRef = newRef("G");
        t.dateTime = now();
        t.currency = currency;
        if (declined) {
            t.status = "DECLINED";
            t.resultCode = "D";
            t.processorCode = "51";
            t.message = "DECLINED: INSUFFICIENT FUNDS";
            t.approvalCode = null;
            t.authorized = BigDecimal.ZERO.setScale(exponent(currency));
        } else {
            t.status = approvedStatus;
            t.resultCode = "A";
            t.processorCode = "00";
            t.message = "APPROVAL";
            t.approvalCode = String.format("%06d", Math.abs(t.uniqueRef.hashCode()) % 1000000);
            t.authorized = t.total;
        }
        t.batch = "OPEN";
    }

    private MockResponse updatePayment(Txn t, JsonObject in) {
        if (t.status.equals("DECLINED") || t.status.equals("VOID")) {
            return error(422, "X_422_060", "Transaction " + t.uniqueRef + " can not be updated in status " + t.status, "PATH", "uniqueReference");
        }
        if (str(in, "cardholderSignature") != null) {
            t.signature = str(in, "cardholderSignature");
        }
        if (in.has("customer") && in.get("customer").isJsonObject()) {
            if (t.customer == null) t.customer = new JsonObject();
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("customer").entrySet()) {
                if (!e.getValue().isJsonNull()) t.customer.add(e.getKey(), e.getValue());
            }
        }
        if (in.has("orderBreakdown") && in.get("orderBreakdown").isJsonObject()
                && in.getAsJsonObject("orderBreakdown").has("tip") && in.getAsJsonObject("orderBreakdown").get("tip").isJsonObject()) {
            JsonObject tip = in.getAsJsonObject("orderBreakdown").getAsJsonObject("tip").deepCopy();
            JsonObject breakdown = t.order.has("orderBreakdown") && t.order.get("orderBreakdown").isJsonObject()
                    ? t.order.getAsJsonObject("orderBreakdown") : new JsonObject();
            t.order.add("orderBreakdown", breakdown);
            BigDecimal subtotal = dec(breakdown, "subtotalAmount") != null ? dec(breakdown, "subtotalAmount") : t.total;
            BigDecimal base = subtotal;
            if (breakdown.has("taxes") && breakdown.get("taxes").isJsonArray()) {
                for (JsonElement e : breakdown.getAsJsonArray("taxes")) {
                    BigDecimal rate = dec(e.getAsJsonObject(), "rate");
                    if (rate != null) base = base.add(subtotal.multiply(rate).divide(new BigDecimal(100)));
                }
            }
            BigDecimal tipAmount = "PERCENTAGE".equals(str(tip, "type")) && dec(tip, "percentage") != null
                    ? base.multiply(dec(tip, "percentage")).divide(new BigDecimal(100))
                    : (dec(tip, "amount") != null ? dec(tip, "amount") : BigDecimal.ZERO);
            breakdown.add("tip", tip);
            t.total = base.add(tipAmount).setScale(exponent(currency), RoundingMode.HALF_UP);
            t.order.addProperty("totalAmount", t.total);
            t.authorized = t.total;
        }
        return json(200, t.toJson());
    }

    private MockResponse reverse(Txn t, JsonObject in) {
        if (!t.batch.equals("OPEN") || t.status.equals("VOID") || t.status.equals("DECLINED")) {
            return error(422, "X_422_038", "Transaction can not be voided", "PATH", "uniqueReference");
        }
        t.status = "VOID";
        t.reason = str(in, "reversalReason");
        t.dateTime = now();
        if (t.ebtCategory != null && t.kind.equals("PAYMENT")) {
            balances.put(t.ebtCategory, balances.get(t.ebtCategory).add(t.total));
        }
        return json(200, t.toJson());
    }

    private MockResponse refund(Txn payment, JsonObject in) {
        if (refundNeedsSettlement && (payment.status.equals("READY") || payment.status.equals("PENDING"))) {
            return error(422, "X_422_037", "Transaction " + payment.uniqueRef + " can not be refunded before settlement",
                    "PATH", "uniqueReference");
        }
        BigDecimal amount = dec(in, "refundAmount");
        if (amount == null || amount.signum() <= 0 || payment.status.equals("VOID") || payment.status.equals("DECLINED")
                || payment.refunded.add(amount).compareTo(payment.authorized) > 0) {
            return error(422, "X_422_036", "Invalid Refund Amount", "BODY", "refundAmount");
        }
        payment.refunded = payment.refunded.add(amount);
        Txn r = new Txn();
        r.kind = "REFUND";
        r.type = "REFUND";
        r.terminal = payment.terminal;
        r.orderId = payment.orderId;
        r.total = amount;
        r.account = payment.account.deepCopy();
        r.reason = str(in, "refundReason");
        r.operator = str(in, "operator");
        r.parent = payment.uniqueRef;
        approveOrDecline(r, false, "READY");
        txns.add(r);
        return json(201, r.toJson());
    }

    private MockResponse unreferencedRefund(JsonObject in) {
        String terminalId = str(in, "terminal");
        terminalSettings(terminalId);
        if (!allowUnreferencedRefunds) {
            return error(422, "X_422_012", "Unreferenced refunds are not enabled for terminal " + terminalId, "BODY", "terminal");
        }
        String cur = str(in, "currency");
        if (cur != null && !cur.equals(currency)) {
            return error(422, "X_422_033", "Invalid currency " + cur, "BODY", "currency");
        }
        BigDecimal amount = dec(in, "refundAmount");
        if (amount == null || amount.signum() <= 0) {
            return error(422, "X_422_036", "Invalid Refund Amount", "BODY", "refundAmount");
        }
        Txn r = new Txn();
        r.kind = "REFUND";
        r.type = "REFUND";
        r.terminal = terminalId;
        r.orderId = str(in, "orderId") != null ? str(in, "orderId") : newRef("O");
        r.total = amount;
        r.account = accountFrom(in.has("customerAccount") && in.get("customerAccount").isJsonObject()
                ? in.getAsJsonObject("customerAccount") : new JsonObject());
        r.reason = str(in, "refundReason");
        r.operator = str(in, "operator");
        approveOrDecline(r, false, "READY");
        txns.add(r);
        return json(201, r.toJson());
    }

    // ---------------------------------------------------------------- search

    private MockResponse search(HttpUrl url) {
        String terminalId = url.queryParameter("terminal");
        Instant from = url.queryParameter("fromDateTime") != null ? Instant.parse(url.queryParameter("fromDateTime")) : null;
        Instant to = url.queryParameter("toDateTime") != null ? Instant.parse(url.queryParameter("toDateTime")) : null;
        String batch = url.queryParameter("batchType");
        int perPage = url.queryParameter("resultsPerPage") != null ? Integer.parseInt(url.queryParameter("resultsPerPage")) : 10;
        int offset = url.queryParameter("next") != null ? Integer.parseInt(url.queryParameter("next").substring(1)) : 0;
        List<Txn> hits = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            if ((terminalId == null || terminalId.equals(t.terminal))
                    && (from == null || !t.dateTime.isBefore(from)) && (to == null || !t.dateTime.isAfter(to))
                    && (batch == null || batch.equals(t.batch))
                    && matches(url, "status", t.status) && matches(url, "cardType", str(t.account, "cardType"))
                    && matches(url, "orderId", t.orderId) && matches(url, "uniqueReference", t.uniqueRef)
                    && matches(url, "approvalCode", t.approvalCode) && matches(url, "currency", t.currency)
                    && matches(url, "maskedPan", str(t.account, "maskedPan"))
                    && matches(url, "customerName", str(t.account, "cardholderName"))
                    && matches(url, "entryMethod", str(t.account, "entryMethod"))
                    && matches(url, "transactionType", t.type)) {
                hits.add(t);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + perPage); i++) {
            Txn t = hits.get(i);
            JsonObject c = obj("terminal", t.terminal);
            c.addProperty("uniqueReference", t.uniqueRef);
            c.addProperty("orderId", t.orderId);
            c.addProperty("dateTime", t.dateTime.toString());
            c.addProperty("type", t.type);
            c.addProperty("status", t.status);
            c.addProperty("resultCode", t.resultCode);
            c.addProperty("description", t.message);
            c.addProperty("amount", t.kind.equals("REFUND") ? t.total.negate() : t.total);
            c.addProperty("currency", t.currency);
            c.addProperty("customerName", str(t.account, "cardholderName"));
            c.addProperty("maskedPan", str(t.account, "maskedPan"));
            data.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("next", offset + perPage < hits.size() ? "o" + (offset + perPage) : null);
        return json(200, out);
    }

    private MockResponse notFound() {
        return error(422, "X_422_072", "Transaction not found", "PATH", "uniqueReference");
    }

    private static boolean matches(HttpUrl url, String name, String value) {
        String wanted = url.queryParameter(name);
        return wanted == null || wanted.equals(value);
    }

    // ---------------------------------------------------------------- credentials and cards

    private MockResponse storeCredentials(JsonObject in) {
        String terminalId = str(in, "terminal");
        terminalSettings(terminalId);
        String mref = str(in, "merchantReference");
        if (mref == null) {
            return error(422, "X_422_020", "merchantReference is required", "BODY", "merchantReference");
        }
        if (credentials.containsKey(mref)) {
            return error(422, "X_422_021", "Merchant reference " + mref + " is already in use", "BODY", "merchantReference");
        }
        JsonObject account = in.has("customerAccount") && in.get("customerAccount").isJsonObject()
                ? in.getAsJsonObject("customerAccount") : new JsonObject();
        JsonObject cardDetails = account.has("cardDetails") && account.get("cardDetails").isJsonObject() ? account.getAsJsonObject("cardDetails") : null;
        JsonObject c = newCredentials(terminalId, mref, accountFrom(account), cardDetails);
        if (in.has("additionalDataFields") && in.get("additionalDataFields").isJsonArray()) {
            c.add("additionalDataFields", in.getAsJsonArray("additionalDataFields").deepCopy());
        }
        if (in.has("customer") && in.get("customer").isJsonObject()) {
            c.add("customer", in.getAsJsonObject("customer").deepCopy());
        }
        credentials.put(mref, c);
        return json(201, publicCredentials(c));
    }

    private JsonObject newCredentials(String terminalId, String mref, JsonObject account, JsonObject cardDetails) {
        JsonObject c = obj("terminal", terminalId);
        c.addProperty("merchantReference", mref);
        c.addProperty("credentialsNumber", String.format("2%015d", (sequence.incrementAndGet() * 7919L) % 1000000000000000L));
        c.addProperty("maskedPan", str(account, "maskedPan"));
        c.addProperty("cardType", str(account, "cardType"));
        c.addProperty("expiryDate", str(account, "expiryDate"));
        c.addProperty("securityCheck", cardDetails != null && str(cardDetails, "cvv") != null ? "CVV_VALIDATED" : "NOT_VALIDATED");
        c.add("additionalDataFields", new JsonArray());
        return c;
    }

    private JsonObject publicCredentials(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("customer");
        out.remove("cardType");
        out.remove("expiryDate");
        return out;
    }

    private MockResponse credentials(String method, String mref, String terminalId, JsonObject in) {
        JsonObject c = credentials.get(mref);
        if (c == null || (terminalId != null && !terminalId.equals(str(c, "terminal")))
                || (str(in, "terminal") != null && !str(in, "terminal").equals(str(c, "terminal")))) {
            return error(404, "X_404_002", "Secure credentials " + mref + " not found", "PATH", "merchantReference");
        }
        switch (method) {
            case "GET":
                return json(200, publicCredentials(c));
            case "DELETE":
                credentials.remove(mref);
                return new MockResponse().setResponseCode(204);
            case "PUT":
                if (in.has("customerAccount") && in.get("customerAccount").isJsonObject()) {
                    JsonObject card = in.getAsJsonObject("customerAccount");
                    if (str(card, "cardNumber") != null) {
                        c.addProperty("maskedPan", mask(str(card, "cardNumber")));
                        c.addProperty("cardType", cardType(str(card, "cardNumber")));
                    }
                    if (str(card, "expiryDate") != null) c.addProperty("expiryDate", str(card, "expiryDate"));
                    c.addProperty("securityCheck", str(card, "cvv") != null ? "CVV_VALIDATED" : "NOT_VALIDATED");
                }
                if (in.has("additionalDataFields") && in.get("additionalDataFields").isJsonArray()) {
                    c.add("additionalDataFields", in.getAsJsonArray("additionalDataFields").deepCopy());
                }
                if (in.has("customer") && in.get("customer").isJsonObject()) {
                    c.add("customer", in.getAsJsonObject("customer").deepCopy());
                }
                return json(200, publicCredentials(c));
            default:
                return new MockResponse().setResponseCode(405).setBody("Method Not Allowed");
        }
    }

    private MockResponse balanceInquiry(JsonObject in) {
        terminalSettings(str(in, "terminal"));
        String cur = str(in, "currency");
        if (cur != null && !cur.equals(currency)) {
            return error(422, "X_422_033", "Invalid currency " + cur, "BODY", "currency");
        }
        JsonObject account = in.has("customerAccount") && in.get("customerAccount").isJsonObject()
                ? in.getAsJsonObject("customerAccount") : new JsonObject();
        String category = ebtCategory(account);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, BigDecimal> e : balances.entrySet()) {
            if (category == null || category.equals(e.getKey())) {
                JsonObject b = obj("benefitCategory", e.getKey());
                b.addProperty("amount", e.getValue());
                b.addProperty("currency", currency);
                list.add(b);
            }
        }
        JsonObject result = obj("type", "BALANCE_INQUIRY");
        result.addProperty("status", "COMPLETE");
        result.addProperty("resultCode", "A");
        result.addProperty("processorResultCode", "00");
        result.addProperty("resultMessage", "APPROVAL");
        result.addProperty("dateTime", now().toString());
        result.addProperty("currency", currency);
        JsonObject out = new JsonObject();
        out.add("accountBalances", list);
        out.add("transactionResult", result);
        return json(200, out);
    }

    // ---------------------------------------------------------------- records

    private final class Txn {
        String kind, type, terminal, uniqueRef, orderId, currency, status, resultCode, processorCode, message,
                approvalCode, batch, signature, reason, operator, parent, ebtCategory;
        BigDecimal total, authorized, refunded = BigDecimal.ZERO;
        Instant dateTime;
        JsonObject order, account, customer, security, stored;
        JsonArray emvTags = new JsonArray(), additional = new JsonArray();

        JsonObject toJson() {
            JsonObject out = obj("terminal", terminal);
            out.addProperty("uniqueReference", uniqueRef);
            JsonObject result = obj("type", type);
            result.addProperty("status", status);
            result.addProperty("resultCode", resultCode);
            result.addProperty("approvalCode", approvalCode);
            result.addProperty("authorizedAmount", authorized);
            result.addProperty("processorResultCode", processorCode);
            result.addProperty("resultMessage", message);
            result.addProperty("dateTime", dateTime.toString());
            result.addProperty("currency", currency);
            if (stored != null) result.add("storedPaymentCredentials", publicCredentials(stored));
            out.add("transactionResult", result);
            if (kind.equals("PAYMENT")) {
                out.add("order", order);
                out.add("securityCheck", security);
                out.add("additionalDataFields", additional);
            } else {
                out.addProperty("orderId", orderId);
                out.addProperty("refundReason", reason);
            }
            out.add("customerAccount", account);
            out.add("emvTags", emvTags);
            return out;
        }

        JsonObject stored() {
            JsonObject out = toJson();
            out.addProperty("batch", batch);
            out.addProperty("cardholderSignature", signature);
            out.add("customer", customer);
            out.addProperty("refundedAmount", refunded);
            out.addProperty("paymentReference", parent);
            return out;
        }
    }

    private Txn find(String uniqueRef) {
        for (Txn t : txns) {
            if (t.uniqueRef.equals(uniqueRef)) return t;
        }
        return null;
    }

    /** Reads what the card payload tells about the card: name, masked number, brand, expiry and entry method. */
    private JsonObject accountFrom(JsonObject payload) {
        JsonObject out = new JsonObject();
        String type = str(payload, "payloadType");
        JsonObject card = payload.has("cardDetails") && payload.get("cardDetails").isJsonObject() ? payload.getAsJsonObject("cardDetails") : new JsonObject();
        String pan = str(card, "cardNumber");
        String masked = pan != null ? mask(pan) : str(card, "maskedPan");
        String firstDigit = pan != null ? pan.substring(0, 1)
                : (str(card, "firstDigitOfPan") != null ? str(card, "firstDigitOfPan") : str(payload, "firstDigitOfPan"));
        String entry;
        if ("MAG_STRIPE".equals(type)) {
            boolean fallback = card.has("fallback") && !card.get("fallback").isJsonNull() && card.get("fallback").getAsBoolean();
            entry = fallback ? "SWIPED FALLBACK" : "SWIPED";
        } else if ("EMV".equals(type)) {
            entry = "ICC";
        } else if ("DIGITAL_WALLET".equals(type)) {
            entry = "CONTACTLESS ICC";
            firstDigit = "4";
        } else if ("SECURE_CREDENTIALS".equals(type)) {
            JsonObject c = null;
            for (JsonObject x : credentials.values()) {
                if (String.valueOf(str(x, "credentialsNumber")).equals(str(payload, "credentialsNumber"))) c = x;
            }
            if (c != null) {
                masked = str(c, "maskedPan");
                out.addProperty("expiryDate", str(c, "expiryDate"));
                firstDigit = masked != null ? masked.substring(0, 1) : null;
            }
            entry = "KEYED";
        } else {
            entry = "KEYED";
        }
        out.addProperty("cardholderName", str(payload, "cardholderName"));
        out.addProperty("maskedPan", masked != null ? masked : (firstDigit != null ? firstDigit + "*****" : null));
        out.addProperty("cardType", cardType(firstDigit));
        if (!out.has("expiryDate")) out.addProperty("expiryDate", str(card, "expiryDate"));
        out.addProperty("entryMethod", entry);
        return out;
    }

    private static String ebtCategory(JsonObject payload) {
        if (payload.has("ebtDetails") && payload.get("ebtDetails").isJsonObject()) {
            return str(payload.getAsJsonObject("ebtDetails"), "benefitCategory");
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static Instant now() {
        return Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS);
    }

    private String newRef(String prefix) {
        return prefix + String.format("%09d", (sequence.incrementAndGet() * 104729L + 7L) % 1000000000L);
    }

    private static String mask(String pan) {
        if (pan.length() < 10) return pan;
        return pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    private static String cardType(String panOrFirstDigit) {
        if (panOrFirstDigit == null || panOrFirstDigit.isEmpty()) return null;
        switch (panOrFirstDigit.charAt(0)) {
            case '3': return "AMEX";
            case '4': return "VISA";
            case '5': case '2': return "MASTERCARD";
            case '6': return "DISCOVER";
            default: return "OTHER";
        }
    }

    private static int exponent(String currency) {
        return "JPY".equals(currency) || "KRW".equals(currency) || "ISK".equals(currency) ? 0 : 2;
    }

    private static int numericCurrency(String currency) {
        switch (currency) {
            case "EUR": return 978;
            case "GBP": return 826;
            case "CAD": return 124;
            case "JPY": return 392;
            default: return 840;
        }
    }

    private static JsonObject obj(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    private static JsonObject tag(String hex, String value) {
        JsonObject o = obj("hex", hex);
        o.addProperty("value", value);
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : null;
    }

    private static BigDecimal dec(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsBigDecimal() : null;
    }

    private MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private MockResponse error(int code, String errorCode, String message, String location, String property) {
        JsonObject source = obj("location", location);
        source.addProperty("property", property);
        JsonObject detail = obj("errorCode", errorCode);
        detail.addProperty("errorMessage", message);
        detail.add("source", source);
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject err = obj("debugIdentifier", newRef("D"));
        err.add("details", details);
        return json(code, err);
    }
}
