/*
 * Connects the SDK's transaction flow to a card gateway that offers two HTTP APIs: an XML API used
 * for session tokens and transaction lookups, and a JSON API used for authorizations, captures and
 * voids or refunds. submitTransaction first makes sure the transaction carries a session token,
 * fetching one through getSessionId when none is known, then submit routes by transaction type to
 * the authorization, sale (authorization then capture), capture or void/refund builders. Each
 * builder turns the transaction into a JSON or XML body and sends it asynchronously through
 * Retrofit on a shared OkHttp client. The authorization and void/refund paths end in
 * dispatchRequest, which applies the response to the transaction and persists it. A static
 * sequenceState value, shared by every instance, labels the HTTP logs written by the logging
 * interceptor with the current step.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import android.text.TextUtils;

import com.dorvarex.android.sdk.AuthenticationListener;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.NotImplementedException;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.devices.CardReaderController;
import com.dorvarex.android.sdk.devices.bbpos.BBPosDeviceHelper;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.hacks.RetrofitNullOnEmptyConverterFactory;
import com.dorvarex.android.sdk.logging.HTTPSession;
import com.dorvarex.android.sdk.logging.LoggingInterceptor;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.EmvTransactionMode;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransmissionStatus;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.InternetConnectivity;
import com.bbpos.bbdevice.BBDeviceController;
import com.elvevo.core.CoreUtil;

import fr.arnaudguyon.xmltojsonlib.JsonToXml;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Implements Endpoint; each instance holds the gateway credentials and URLs, while the HTTP client
 * builder, logging interceptor and sequence state are static and shared by all instances.
 */
public class PropayEndpoint implements Endpoint {

    private static transient LogStream log = LogStream.withContext("ProPayEndpoint").withType("endpoint");
    /**
     * Step label attached to each HTTP session the interceptor records. getSessionId sets it to
     * the authentication-response step, submit sets it to the submit-response step, and
     * submitTransaction and the submit proxy reset it to null. It is static, so one value covers
     * every instance.
     */
    private static transient TransactionSequenceState sequenceState;

    /**
     * Gateway credential placed in the certStr element of the session XML request and passed to
     * the fetch-transactions builder; only the logged copy of the session request masks it.
     */
    protected String certStr;
    /**
     * Sent as the X509Certificate header, and only on the session-token request.
     */
    protected String x509Cert;
    /**
     * Base URL for the XML API (propayapi.aspx requests). getXmlApiBuilder reads it once when it
     * first creates the builder, so it must be set before the first XML request.
     */
    protected String xmlApiBaseUrl;
    /**
     * Base URL for the JSON API, also exposed through getUrl and setUrl. getJsonApiBuilder reads
     * it once, so it must be set before the first JSON request.
     */
    protected String jsonApiBaseUrl;

    /**
     * Reported by getProvider and included in toSecureObject.
     */
    protected String provider = "propay";
    /**
     * Fallback session token used when a transaction has no sessionToken custom field. Only
     * setSessionToken writes it; getSessionId hands new tokens to its listener rather than storing
     * them here.
     */
    private String sessionToken;

    /**
     * Placed in the session request's XMLTrans block and passed to the fetch-transactions builder.
     */
    protected String accountNum;
    protected String splitfundingAccountNum;
    /**
     * Sent as termid in the session request, passed to the fetch-transactions builder and reported
     * by toSecureObject.
     */
    protected String terminalId;
    protected String flavor = "Prod";
    protected Boolean debug = false;
    protected String serverDateFormat = "dd-MM-yyyy HH:mm:ss:SSS";
    protected boolean enableJsonPassthru = false;


    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }


    public String getX509Cert() {
        return x509Cert;
    }

    public void setX509Cert(String x509Cert) {
        this.x509Cert = x509Cert;
    }

    public String getCertStr() {
        return certStr;
    }

    public void setCertStr(String certStr) {
        this.certStr = certStr;
    }

    public String getXmlApiBaseUrl() {
        return xmlApiBaseUrl;
    }

    public void setXmlApiBaseUrl(String xmlApiBaseUrl) {
        this.xmlApiBaseUrl = xmlApiBaseUrl;
    }

    public String getJsonApiBaseUrl() {
        return jsonApiBaseUrl;
    }

    public void setJsonApiBaseUrl(String jsonApiBaseUrl) {
        this.jsonApiBaseUrl = jsonApiBaseUrl;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getSplitfundingAccountNum() {
        return splitfundingAccountNum;
    }

    public void setSplitfundingAccountNum(String splitfundingAccountNum) {
        this.splitfundingAccountNum = splitfundingAccountNum;
    }

    protected static SimpleDateFormat defaultDateFormat =
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.US);

    protected static String apiBaseUrl = "https://il01mobileapi.propay.com/merchant.svc/json/";

    /**
     * Logs full HTTP bodies except where it is told to drop the request body: calls to the XML API
     * path propayapi.aspx, whose session request carries certStr, and AuthorizeManualEntry, whose
     * body carries the card number and CVV.
     */
    private static LoggingInterceptor logging = new LoggingInterceptor(new LoggingInterceptor.Logger() {
        @Override
        public boolean shouldDiscardRequestBody(HttpUrl url, String method) {
            String path = url.encodedPath();
            return path.endsWith("propayapi.aspx") || path.endsWith("AuthorizeManualEntry");
        }

        @Override
        public void log(HTTPSession session) {
            // Each recorded session is tagged with whatever sequenceState holds when this fires,
            // so the field has to be set before a request is enqueued.
            log.recordHttpSession(session, sequenceState);
        }
    })
            .setLevel(LoggingInterceptor.Level.BODY);
    /**
     * One builder shared by all instances; createJsonWebService and createXmlWebService set
     * 60-second timeouts on it and build a fresh OkHttpClient from it for every request, each one
     * carrying the logging interceptor.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(logging);

    /**
     * XML API interface. Both methods post to the same path and differ only in name, since the
     * requested action travels inside the XML body as transType.
     */
    private interface XmlApiEndpoint {
        @POST("propayapi.aspx")
        Call<String> getSessionId(@HeaderMap Map<String, String> headers, @Body String xml);
        @POST("propayapi.aspx")
        Call<String> sendTransaction(@HeaderMap Map<String, String> headers, @Body String xml);
    }


    /**
     * JSON API interface. Each method posts a JSON string to the named path and receives the raw
     * body as a String through the scalars converter. This class calls five of them:
     * authorizeCardSwipe, authorizeManualEntry, authorizeEmv, captureAuthorizedTransaction and
     * voidOrRefund.
     */
    private interface JsonApiEndpoint {
        @POST("AuthenticateUsernamePassword")
        Call<String> authenticateUsernamePassword(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("AuthenticateTokenPin")
        Call<String> authenticateTokenPin(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("Logout")
        Call<String> logout(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ForgotPassword")
        Call<String> forgotPassword(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ChangePassword")
        Call<String> changePassword(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("RegisterDevice")
        Call<String> registerDevice(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ProcessCardSwipe")
        Call<String> processCardSwipe(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ProcessManualCard")
        Call<String> processManualCard(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("AuthorizeManualEntry")
        Call<String> authorizeManualEntry(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("AuthorizeCardSwipe")
        Call<String> authorizeCardSwipe(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("VoidOrRefund")
        Call<String> voidOrRefund(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("GetAccountSummary")
        Call<String> getAccountSummary(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("GetAccountDataForTransfer")
        Call<String> getAccountDataForTransfer(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("TransferFundsToBank")
        Call<String> transferFundsToBank(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("GetRecentTransactions")
        Call<String> getRecentTransactions(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("SetPin")
        Call<String> setPin(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("SetChallengeQuestions")
        Call<String> setChallengeQuestions(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("UpdateChallengeQuestions")
        Call<String> updateChallengeQuestions(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("CaptureAuthorizedTransaction")
        Call<String> captureAuthorizedTransaction(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("RegisterForPush")
        Call<String> registerForPush(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("UnregisterForPush")
        Call<String> unregisterForPush(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("FetchStoredCards")
        Call<String> fetchStoredCards(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ProcessAndStoreCardSwipe")
        Call<String> processAndStoreCardSwipe(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ProcessAndStoreManualCard")
        Call<String> processAndStoreManualCard(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ProcessStoredCard")
        Call<String> processStoredCard(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("EditStoredCard")
        Call<String> editStoredCard(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("DeleteStoredCard")
        Call<String> deleteStoredCard(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("StoreCardSwipe")
        Call<String> storeCardSwipe(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("ProcessAndStorePropayToPropayTransfer")
        Call<String> processAndStorePropayToPropayTransfer(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("SendInvoiceToCustomer")
        Call<String> sendInvoiceToCustomer(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("AuthorizeEmv")
        Call<String> authorizeEmv(@HeaderMap Map<String, String> headers, @Body String json);

        @POST("AuthorizeEmvFallback")
        Call<String> authorizeEmvFallback(@HeaderMap Map<String, String> headers, @Body String json);
    }

    /**
     * Lazily creates the JSON API builder. The base URL is read only on the first call, so later
     * changes to jsonApiBaseUrl leave this builder as it is. RetrofitNullOnEmptyConverterFactory
     * is registered ahead of the scalars converter, and Retrofit consults converter factories in
     * registration order.
     */
    public Retrofit.Builder getJsonApiBuilder() {
        if (jsonApiBuilder == null) {
            jsonApiBuilder = new Retrofit.Builder()
                    .baseUrl(getJsonApiBaseUrl())
                    .addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
                    .addConverterFactory(ScalarsConverterFactory.create());
        }

        return jsonApiBuilder;
    }

    /**
     * Cached by getJsonApiBuilder; transient, so Java serialization leaves it out.
     */
    private transient  Retrofit.Builder jsonApiBuilder;

    /**
     * Same lazy pattern for the XML API; getXmlApiBaseUrl is read once, when the builder is first
     * created.
     */
    public Retrofit.Builder getXmlApiBuilder() {
        if (xmlApiBuilder == null) {
            xmlApiBuilder = new Retrofit.Builder()
                    .baseUrl(getXmlApiBaseUrl())
                    .addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
                    .addConverterFactory(ScalarsConverterFactory.create());
        }

        return xmlApiBuilder;
    }

    private transient  Retrofit.Builder xmlApiBuilder;

    /**
     * Builds a service proxy for the JSON API. Every call creates a new OkHttpClient and Retrofit
     * instance from the shared builders, with 60-second read and write timeouts.
     */
    private <S> S createJsonWebService(Class<S> endpointClass) {
        return getJsonApiBuilder()
                .client(httpClient
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(endpointClass);
    }
    /**
     * Headers for every JSON API request; a new map is built on each call.
     */
    private static Map<String, String> createJsonApiHeaders() {
        Map<String, String> m = new HashMap<>();
        m.put("Content-Type", "application/json");
        m.put("Accept-Charset", "utf-8");
        return m;
    }
    /**
     * XML counterpart of createJsonWebService, with the same timeouts and the same shared
     * interceptor.
     */
    private <S> S createXmlWebService(Class<S> endpointClass) {
        return getXmlApiBuilder()
                .client(httpClient
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(endpointClass);
    }

    /**
     * Headers without the certificate header; the capture and fetch-transactions requests use this
     * form.
     */
    protected static Map<String, String> createXmlApiHeaders() {
        return createXmlApiHeaders(null);
    }
    /**
     * Adds X509Certificate only for a non-null cert, so passing getX509Cert() while it is unset
     * gives the same headers as the no-argument form.
     */
    private static Map<String, String> createXmlApiHeaders(String cert) {
        Map<String, String> m = new HashMap<>();
        m.put("Content-Type", "application/xml");
        m.put("Accept-Charset", "utf-8");
        if (cert != null) {
            m.put("X509Certificate", cert);
        }
        return m;
    }


    /**
     * The generic endpoint URL maps to the JSON API base URL; the XML base URL is configured
     * separately through setXmlApiBaseUrl.
     */
    @Override
    public String getUrl() {
        return getJsonApiBaseUrl();
    }

    @Override
    public void setUrl(String url) {
        this.setJsonApiBaseUrl(url);
    }


    /**
     * Checks the configuration by attempting authentication, so it needs network access and valid
     * credentials.
     */
    public void validateConfiguration(AuthenticationListener listener) {
        this.authenticate(listener);
    }

    /**
     * Authentication counts as successful when getSessionId yields a non-empty session token; the
     * token itself is not kept on the endpoint.
     */
    @Override
    public void authenticate(AuthenticationListener listener) {
        getSessionId(new RequestListener<String>() {
            @Override
            public void onRequestComplete(String result) {
                if (!TextUtils.isEmpty(result)) {
                    listener.onAuthenticationComplete();
                } else {
                    listener.onAuthenticationFailed(new MeaningfulError("ProPay Session ID", "Authorization Error Occurred"));
                }
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                listener.onAuthenticationFailed(error);
            }
        });
    }

    /**
     * Requests a session token from the XML API. The request is built as nested JSON and converted
     * to XML, so the XML elements follow that nesting: XMLRequest holds certStr, termid, class and
     * XMLTrans, and XMLTrans holds transType and accountNum. On success the listener receives the
     * token parsed from the XML reply. Every other outcome reaches onRequestFailed, except an
     * exception while the request is being built, which is only logged.
     */
    public void getSessionId(final RequestListener<String> listener) {
        try {
            JSONObject xmlTrans = new JSONObject();
            xmlTrans.put("transType", "301");
            xmlTrans.put("accountNum", this.getAccountNum());

            JSONObject xmlRoot = new JSONObject();

            xmlRoot.put("certStr", this.getCertStr());
            xmlRoot.put("termid", this.getTerminalId());
            xmlRoot.put("class", "partner");
            xmlRoot.put("XMLTrans", xmlTrans);

            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("XMLRequest", xmlRoot);

            JsonToXml.Builder jsonToXmlBuilder = new JsonToXml.Builder(jsonRoot);
            final String xml = jsonToXmlBuilder.build().toString();

            // The XML string is already built, so overwriting certStr here changes only the copy
            // that is logged next.
            xmlRoot.put("certStr", "********");
            HashMap<String, Object> request = new HashMap<>();
            request.put("descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_REQUEST.getValue());
            request.put("request", new JsonToXml.Builder(jsonRoot).build().toString());
            log.debugWithParams("Authenticating Endpoint", request);

            // Set before enqueueing so the interceptor labels this exchange as the authentication
            // response.
            sequenceState = TransactionSequenceState.ENDPOINT_AUTHENTICATION_RESPONSE;
            // Only this request passes the certificate, so only this request carries the
            // X509Certificate header.
            final Call<String> call = this.createXmlWebService(XmlApiEndpoint.class).sendTransaction(this.createXmlApiHeaders(getX509Cert()), xml);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // A 2xx reply whose parsed body has no session token still counts as a
                        // failed authentication.
                        PropayXmlGatewayResponse gatewayResponse = new PropayXmlGatewayResponse(response.body());

                        if (TextUtils.isEmpty(gatewayResponse.getSessionToken())) {
                            log.errorWithParams(
                                    "" +
                                            call.request().method() + " " + call.request().url() + "\n<-- Response: " + response.code() +" "+ (!TextUtils.isEmpty(response.body()) ? response.body() : "")
                                    ,
                                    "descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_RESPONSE.getValue(),
                                    "error", "Authentication Failed");
                            listener.onRequestFailed(new MeaningfulError("Authentication", "Authentication Failed", "Unable to get session id"));
                            return;
                        }

                        listener.onRequestComplete(gatewayResponse.getSessionToken());
                    } else {
                        // Non-2xx replies log the method, URL, status and body, then fail with the
                        // same error as a missing token.
                        log.errorWithParams(
                                "" +
                                        call.request().method() + " " + call.request().url() + "\n<-- Response: " + response.code() + " "+ (!TextUtils.isEmpty(response.body()) ? response.body() : "")
                                ,
                                "descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_RESPONSE.getValue(),
                                "error", "Authentication Failed");

                        listener.onRequestFailed(new MeaningfulError("Authentication", "Authentication Failed", "Unable to get session id"));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures are reduced to their localized message, or a generic text
                    // when no throwable is given; unlike the transaction paths, they are not
                    // flagged as timeout or network errors.
                    MeaningfulError errors;
                    if (t != null) {
                        errors = new MeaningfulError(t.getLocalizedMessage());
                    } else {
                        errors = new MeaningfulError("General Network Error");
                    }

                    log.errorWithParams(
                            call.request().method() + " " + call.request().url() + "\n<-- FAILED: " + errors.getMessage(),
                            "descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_RESPONSE.getValue(),
                            "error", errors.toString());

                    listener.onRequestFailed(errors);
                }
            });
        } catch (Exception ex) {
            // Build errors are only logged here; the listener receives no callback for them.
            log.exception(ex);
        }
    }

    @Override
    public String getProvider() {
        return this.provider;
    }


    /**
     * Entry point for every transaction type. With no connectivity and the networkCheckEnabled
     * setting on (it defaults to true), it fails at once without sending anything; otherwise it
     * makes sure the transaction carries a session token and hands it to submit.
     */
    @Override
    public void submitTransaction(final Transaction t,
                                  final RequestListener<GatewayResponse> requestListener) {

        // Resets the log label left by any earlier request before a new flow starts.
        sequenceState = null;

        // The cast requires every transaction given to this endpoint to be an AnyPayTransaction;
        // any other type throws ClassCastException here.
        final AnyPayTransaction tx = (AnyPayTransaction) t;

        // Offline, the transaction is marked UNSENT and FAILED and the error is flagged as a
        // network error, so callers can handle it the same way as a timeout.
        if (!InternetConnectivity.hasConnectivity()
                && Terminal.gacBool("networkCheckEnabled", true)) {
            tx.setTransmissionStatus(TransmissionStatus.UNSENT);
            tx.setStatus(TransactionStatus.FAILED);
            tx.setCurrentStatus(TransactionStatus.FAILED);
            tx.setResponseText(SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK));
            MeaningfulError error = new MeaningfulError();
            error.message = SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK);
            error.detail = SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK_detail);
            error.setTimeoutOrNetworkError(true);
            requestListener.onRequestFailed(error);
            return;
        }

        // Token precedence: the transaction's own sessionToken field, then the endpoint's
        // sessionToken, and only when both are empty a fresh token from getSessionId.
        String sessionTokenString = (String) t.getCustomField("sessionToken");
        if (TextUtils.isEmpty(sessionTokenString) && TextUtils.isEmpty(this.sessionToken)) {
            this.getSessionId(new RequestListener<String>() {

                @Override
                public void onRequestComplete(String result) {
                    // Storing the new token on the transaction lets the request builders, which
                    // read this custom field first, pick it up.
                    t.addCustomField("sessionToken", result);
                    submit(tx, requestListener);
                }

                @Override
                public void onRequestFailed(MeaningfulError error) {
                    requestListener.onRequestFailed(error);
                }
            });
        } else {
            // Copies the endpoint token onto the transaction so every later builder, including the
            // capture in a sale, reads one value from the custom field.
            if (TextUtils.isEmpty(sessionTokenString)) {
                t.addCustomField("sessionToken", this.sessionToken);
            }
            submit(tx, requestListener);
        }
    }

    /**
     * Routes by transaction type and wraps the caller's listener in a proxy that logs declines and
     * failures and resets sequenceState once a result arrives. SALE runs authorization then
     * capture, AUTHONLY runs authorization only, CAPTURE uses the JSON capture call, and VOID,
     * REFUND and REVERSEAUTH share the void-or-refund call. Any other type throws
     * UnsupportedOperationException.
     */
    private void submit(final AnyPayTransaction t, final RequestListener<GatewayResponse> requestListener) {
        sequenceState = TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE;
        final RequestListener<GatewayResponse> requestListenerProxy = new RequestListener<GatewayResponse>() {
            @Override
            public void onRequestComplete(GatewayResponse result) {
                // A completed but declined response is still delivered through onRequestComplete;
                // only this log entry marks it as not approved.
                if (!result.isApproved()) {
                    log.errorWithParams("Tx not approved",
                            "error", result.toSecureObject(),
                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue());
                }

                requestListener.onRequestComplete(result);

                sequenceState = null;

            }

            @Override
            public void onRequestFailed(MeaningfulError error) {

                if (error != null) {
                    log.errorWithParams("Tx not approved",
                            "error", error.toString(),
                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue());
                }

                requestListener.onRequestFailed(error);

                sequenceState = null;
            }
        };

        // Marks the transaction as handed to the gateway before any request goes out.
        t.addCustomField("sendingToGateway", true);
        t.setTransmissionStatus(TransmissionStatus.SENDING);
        switch (t.getTransactionType()) {
            case SALE:
                submitSaleRequest(t, requestListenerProxy);
                break;
            case AUTHONLY:
                submitAuthRequest(t, requestListenerProxy);
                break;
            case CAPTURE:
                submitCaptureJsonRequest(t, requestListenerProxy);
                break;
            case VOID:
            case REFUND:
            case REVERSEAUTH:
                submitVoidOrRefundRequest(t, requestListenerProxy);
                break;

            default:
                throw new UnsupportedOperationException("Unsupported transaction type " + t.getTransactionType().toString());
        }
        // The request builders only enqueue their calls, so this runs as soon as a request is
        // queued, before any reply; the response handlers later set COMPLETED.
        t.setTransmissionStatus(TransmissionStatus.SENT);
    }

    /**
     * Picks the authorization call from the card data present: encrypted swipe data first, then a
     * CVV2 for keyed entry, and EMV when neither is set. A keyed card without a CVV2 therefore
     * takes the EMV path.
     */
    public void submitAuthRequest(AnyPayTransaction t,
                                  RequestListener<GatewayResponse> requestListener) {
        if (t.getEncryptedSwipe() != null) {
            submitSwipeAuthRequest(t, requestListener);
        } else if (t.getCVV2() != null) {
            submitKeyedAuthRequest(t, requestListener);
        } else {
            submitEmvAuthRequest(t, requestListener);
        }
    }

    /**
     * Runs an authorization and, if it is approved, captures it with a second call. The caller
     * receives the authorization response on full success, a declined authorization through
     * onRequestComplete with no capture attempted, and an error when the capture is declined or
     * fails.
     */
    public void submitSaleRequest(final AnyPayTransaction t, final RequestListener<GatewayResponse> requestListener) {
        submitAuthRequest(t, new RequestListener<GatewayResponse>() {
            @Override
            public void onRequestComplete(final GatewayResponse response) {
                if (response.isApproved()) {
                    // Turns the authorization's ids into the reference ids that
                    // submitCaptureJsonRequest sends as AttemptNumber, preferring the external id.
                    t.setRefTransactionId(t.getExternalId());
                    t.setRefTransactionInternalId(t.getInternalId());
                    submitCaptureJsonRequest(t, new RequestListener<GatewayResponse>() {
                        @Override
                        public void onRequestComplete(GatewayResponse result) {
                            // On an approved capture the caller gets the authorization response,
                            // not the capture response; a declined capture becomes an error even
                            // though the authorization passed.
                            if (result.isApproved()) {
                                requestListener.onRequestComplete(response);
                            } else {
                                requestListener.onRequestFailed(new MeaningfulError("ProPay Capture Request", "Transaction Authorized but failed Capture"));
                            }
                        }

                        @Override
                        public void onRequestFailed(MeaningfulError error) {
                            // Before passing the capture error on, rewrites the authorization
                            // response's Result so that ResultCode becomes -1 and ResultMessage
                            // names the failed capture. The cast requires a
                            // PropayJsonGatewayResponse; any exception here is logged and the
                            // error is still passed on.
                            if (response.isApproved()) {
                                try {
                                    if (((PropayJsonGatewayResponse) response).getResponseJson().has("Result")) {
                                        if (((PropayJsonGatewayResponse) response).getResponseJson().getAsJsonObject("Result").has("ResultCode")) {
                                            ((PropayJsonGatewayResponse) response).getResponseJson().getAsJsonObject("Result").remove("ResultCode");
                                            ((PropayJsonGatewayResponse) response).getResponseJson().getAsJsonObject("Result").addProperty("ResultCode", -1);
                                            ((PropayJsonGatewayResponse) response).getResponseJson().getAsJsonObject("Result").addProperty("ResultMessage", "Transaction Authorized but failed Capture");
                                        }
                                    }
                                } catch (Exception ex) {
                                    log.exception(ex);
                                }
                            }
                            // The caller receives the capture's own error, not the rewritten
                            // authorization response.
                            requestListener.onRequestFailed(error);
                        }
                    });
                } else {
                    // Declined authorizations skip capture and return as completed responses.
                    requestListener.onRequestComplete(response);
                }
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                requestListener.onRequestFailed(error);
            }
        });
    }

    /**
     * Captures a previously authorized amount through the JSON API. AttemptNumber comes from the
     * reference transaction id, or from the reference internal id when that is empty, and is left
     * out when both are empty. An approved capture sets the transaction to APPROVED and COMPLETED
     * and persists it. Declines, 4xx and 5xx replies and transport failures set it to FAILED, add
     * an ErrorMessage field and persist it before the listener is told.
     */
    public void submitCaptureJsonRequest(final AnyPayTransaction t,
                                         final RequestListener<GatewayResponse> requestListener) {

        try {

            // build request
            JSONObject jsonRoot = new JSONObject();

            JSONObject cardData = new JSONObject();

            cardData.put("Amount", t.getTotalAmount().toCents());
            cardData.put("MerchantProfileId", "0");

            // TipAmount is sent only when both the tip and its amount are present.
            if (t.getTip() != null && t.getTip().getAmount() != null) {
                cardData.put("TipAmount", t.getTip().getAmount().toCents());
            }

            jsonRoot.put("CardData", cardData);

            // BillingData is added only for a non-empty customer email address.
            if (t.getCustomerDetails() != null) {
                String emailAddress = t.getCustomerDetails().getEmailAddress();
                if (!TextUtils.isEmpty(emailAddress)) {
                    JSONObject billingData = new JSONObject();
                    billingData.put("Email", emailAddress);
                    jsonRoot.put("BillingData", billingData);
                }
            }

            String attemptNumber = !TextUtils.isEmpty(t.getRefTransactionId()) ? t.getRefTransactionId() : t.getRefTransactionInternalId();
            if (!TextUtils.isEmpty(attemptNumber)) {
                jsonRoot.put("AttemptNumber", attemptNumber);
            }

            String sessionTokenString = (String) t.getCustomField("sessionToken");
            // Falls back to the endpoint token only when the transaction has none; when both are
            // empty, the transaction's value is used as it is.
            jsonRoot.put("SessionGuid", TextUtils.isEmpty(sessionTokenString) && !TextUtils.isEmpty(this.sessionToken) ? this.sessionToken : sessionTokenString);

            final String json = jsonRoot.toString();

            log.debugWithParams("Capture Sale Request",
                    "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(),
                    "request", json);

            final Call<String> call = this.createJsonWebService(JsonApiEndpoint.class).captureAuthorizedTransaction(createJsonApiHeaders(), json);
            // Set to SENDING again because submitSaleRequest calls this method after the
            // authorization reply, when the transmission status has already moved past SENDING.
            t.setTransmissionStatus(TransmissionStatus.SENDING);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        PropayJsonGatewayResponse gatewayResponse = new PropayJsonGatewayResponse(response.body(),t);
                        // The raw capture reply is kept on the transaction under
                        // CaptureGatewayResponse whether or not it was approved.
                        t.addCustomField("CaptureGatewayResponse", gatewayResponse.getResponseJson());
                        if (!gatewayResponse.isApproved()) {
                            t.addCustomField("ErrorMessage","Transaction Authorized but failed Capture");
                            t.setCurrentStatus(TransactionStatus.FAILED);
                            t.setStatus(TransactionStatus.FAILED);
                            t.persist();

                            log.warning(
                                    "--> " +
                                            call.request().method() + " " + call.request().url()
                                            + "\n<-- Response: " + response.code()
                                            + " " + (!TextUtils.isEmpty(response.body()) ? response.body() : "")
                            );
                            // The caller gets the generic gateway error, with the gateway's
                            // response text as the detail when one is present.
                            MeaningfulError error = new MeaningfulError(CommonErrors.gatewayError);

                            if (!TextUtils.isEmpty(gatewayResponse.getResponseText())) {
                                error.detail = gatewayResponse.getResponseText();
                            }
                            requestListener.onRequestFailed(error);
                        } else {
                            // Only an approved capture sets COMPLETED; the other outcomes leave
                            // the transmission status as it was.
                            t.setCurrentStatus(TransactionStatus.APPROVED);
                            t.setStatus(TransactionStatus.APPROVED);
                            t.setTransmissionStatus(TransmissionStatus.COMPLETED);
                            t.persist();
                            requestListener.onRequestComplete(gatewayResponse);
                        }
                    } else {
                        // log client errors
                        String statusCode = Integer.toString(response.code());
                        // Client-error and server-error statuses mark the transaction FAILED and
                        // persist it, the same as a declined capture.
                        if (statusCode.startsWith("4") || statusCode.startsWith("5")) {
                            t.setCurrentStatus(TransactionStatus.FAILED);
                            t.setStatus(TransactionStatus.FAILED);
                            t.addCustomField("ErrorMessage","Transaction Authorized but failed Capture");
                            t.persist();

                            log.error(
                                    "--> " +
                                            call.request().method() + " " + call.request().url()
                                            + "\n<-- Response: " + response.code()
                                            + " " + (!TextUtils.isEmpty(response.body()) ? response.body() : "")
                            );

                            // HTTP error codes map to the generic server error; the reply body is
                            // only logged, not passed to the caller.
                            MeaningfulError error = new MeaningfulError(CommonErrors.serverError);
                            requestListener.onRequestFailed(error);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    // A transport failure during capture is recorded on the transaction the same
                    // way as a declined capture, before the error is built.
                    t.setCurrentStatus(TransactionStatus.FAILED);
                    t.setStatus(TransactionStatus.FAILED);
                    t.addCustomField("ErrorMessage","Transaction Authorized but failed Capture");
                    t.persist();
                    MeaningfulError errors;
                    if (throwable != null) {
                        // These exception types mark a timeout or connection problem and are
                        // flagged as such; any other throwable keeps only its localized message.
                        if (throwable instanceof SocketTimeoutException
                                || throwable instanceof UnknownHostException
                                || throwable instanceof StreamResetException
                                || throwable instanceof ConnectException){
                            errors = new MeaningfulError(throwable);
                            errors.setTimeoutOrNetworkError(true);
                        } else {
                            errors = new MeaningfulError(throwable.getLocalizedMessage());
                        }
                    } else {
                        errors = new MeaningfulError("General Network Error");
                    }

                    // log network error
                    log.error(
                            "--> " +
                                    call.request().method() + " " + call.request().url()
                                    + "\n--> FAILED: " + errors.getMessage());

                    requestListener.onRequestFailed(errors);
                }
            });
            // Set as soon as the call is queued; the response callback may set COMPLETED later.
            t.setTransmissionStatus(TransmissionStatus.SENT);
        } catch (Exception ex) {
            log.exception(ex);
        }
    }

    /**
     * Captures through the XML API, with the body built by
     * PropayXmlTransactionBuilder.BuildCapture and converted to XML. The transaction gets this
     * endpoint when it has none. Every HTTP reply, 2xx or not, is parsed, applied to the
     * transaction, persisted and delivered through onRequestComplete; only transport failures
     * reach onRequestFailed.
     */
    public void submitCaptureRequest(final AnyPayTransaction t,
                                     final RequestListener<GatewayResponse> requestListener) {

        try {
            if (t.getEndpoint() == null) {
                t.setEndpoint(this);
            }

            PropayXmlTransactionBuilder builder = new PropayXmlTransactionBuilder();
            JSONObject jsonRoot = builder.BuildCapture(t);

            JsonToXml.Builder jsonToXmlBuilder = new JsonToXml.Builder(jsonRoot);
            final String xml = jsonToXmlBuilder.build().toString();

            final Call<String> call = this.createXmlWebService(XmlApiEndpoint.class).sendTransaction(this.createXmlApiHeaders(), xml);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    PropayXmlGatewayResponse gatewayResponse;
                    if (response.isSuccessful()) {
                        gatewayResponse = new PropayXmlGatewayResponse(response.body(),t);
                    } else {
                        gatewayResponse = new PropayXmlGatewayResponse(response.body(),t);
                    }
                    t.applyGatewayResponse(gatewayResponse);
                    t.persist();
                    requestListener.onRequestComplete(gatewayResponse);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (t != null) {
                        requestListener.onRequestFailed(new MeaningfulError(t.getLocalizedMessage()));
                    } else {
                        requestListener.onRequestFailed(new MeaningfulError("General Network Error"));
                    }
                }
            });
        } catch (Exception ex) {
            log.exception(ex);
        }
    }

    /**
     * Sends a void or refund through the JSON API for whichever of VOID, REFUND or REVERSEAUTH
     * submit routed here. AttemptNumber is found in one of three ways: the reference transaction
     * id, else the unique ref; failing both, the reference internal id is looked up with
     * fetchTransactions; with none of these the transaction is marked FAILED, persisted and
     * reported.
     */
    public void submitVoidOrRefundRequest(final AnyPayTransaction t,
                                          final RequestListener<GatewayResponse> requestListener) {
        try {
            String sessionTokenString = (String) t.getCustomField("sessionToken");
            if (TextUtils.isEmpty(sessionTokenString) && !TextUtils.isEmpty(sessionToken)) {
                sessionTokenString = sessionToken;
            }
            // Declared final because the lookup callback below adds AttemptNumber to this same
            // object, keeping the session, amount and invoice fields set here.
            final JSONObject json = new JSONObject();
            json.put("SessionGuid", sessionTokenString);
            json.put("MerchantProfileId", "0");
            json.put("Amount", t.getTotalAmount().toCents());
            json.put("CurrencyCode", "840");
            json.put("InvoiceNumber", t.getInvoiceNumber());


            // Example: with an empty reference id and a unique ref of "ABC", AttemptNumber is
            // "ABC" and no lookup happens.
            final String attemptNumber = TextUtils.isEmpty(t.getRefTransactionId()) ? t.getUniqueRef() : t.getRefTransactionId();

            if (!TextUtils.isEmpty(attemptNumber)) {
                json.put("AttemptNumber", attemptNumber);

                final String jsonStr = json.toString();

                log.debugWithParams("Refund Request",
                        "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(),
                        "request", jsonStr);

                final Call<String> call = this.createJsonWebService(JsonApiEndpoint.class).voidOrRefund(createJsonApiHeaders(), jsonStr);
                dispatchRequest(call, t, requestListener);

            } else if (TextUtils.isEmpty(attemptNumber) && !TextUtils.isEmpty(t.getRefTransactionInternalId())) {

                // The lookup queries the XML API with the reference internal id and uses only the
                // first transaction returned.
                fetchTransactions(t.getRefTransactionInternalId(), new RequestListener<ArrayList<JSONObject>>() {
                    @Override
                    public void onRequestComplete(ArrayList<JSONObject> result) {
                        // An empty result means the gateway has no transaction for that reference;
                        // the response text on the transaction records this before the failure is
                        // reported.
                        if (result.size() > 0) {
                            JSONObject found = result.get(0);
                            try {
                                String transNum = found.getString("transNum");
                                String amount = found.getString("amount");
                                String transType = found.getString("txnType");
                                String transStatus = found.getString("txnStatus");

                                // The first match needs a non-empty number, amount and type, and
                                // its type must be CCDebit. Its amount is only checked for
                                // presence; the request keeps the amount taken from this
                                // transaction.
                                if (!TextUtils.isEmpty(transNum) &&
                                        !TextUtils.isEmpty(amount) &&
                                        !TextUtils.isEmpty(transType) && transType.equalsIgnoreCase("CCDebit")) {
                                    // A CCDebit whose status is CCDebitVoided is refused before
                                    // any request is sent.
                                    if (!transStatus.equalsIgnoreCase("CCDebitVoided")) {
                                        json.put("AttemptNumber", transNum);
                                        final String jsonStr = json.toString();

                                        log.debugWithParams("Refund Request",
                                                "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(),
                                                "request", jsonStr);

                                        final Call<String> call = PropayEndpoint.this.createJsonWebService(JsonApiEndpoint.class).voidOrRefund(createJsonApiHeaders(), jsonStr);
                                        dispatchRequest(call, t, requestListener);
                                    } else {
                                        requestListener.onRequestFailed(new MeaningfulError("Transaction already voided"));
                                    }
                                } else {
                                    requestListener.onRequestFailed(new MeaningfulError("Transaction cannot be voided or refunded"));
                                }
                            } catch (Exception ex) {
                                // A missing field makes getString throw a JSONException, which
                                // reaches the listener as the error.
                                MeaningfulError error = new MeaningfulError(ex);
                                requestListener.onRequestFailed(error);
                            }
                        } else {
                            // no transactions found for merchant account
                            t.setResponseText("Transaction not available on gateway");
                            MeaningfulError error = new MeaningfulError("Transaction not available on gateway");
                            requestListener.onRequestFailed(error);
                        }
                    }

                    @Override
                    public void onRequestFailed(MeaningfulError error) {
                        requestListener.onRequestFailed(error);
                    }
                });
            } else {
                // void without reference transaction
                t.setCurrentStatus(TransactionStatus.FAILED);
                t.setStatus(TransactionStatus.FAILED);
                t.persist();
                requestListener.onRequestFailed(new MeaningfulError("Reference Transaction ID not provided"));
            }

        } catch (Exception ex) {
            log.exception(ex);
            // Build failures are logged and then rethrown as a RuntimeException to whoever called
            // this method.
            throw new RuntimeException("Cannot build reversal/refund object");
        }
    }


    /**
     * Builds a swipe authorization: the generic sale object with CardDataSource 0 plus a
     * SwipeCardData block. The key serial number and encrypted tracks arrive as hex strings and
     * jsonDecimalArray turns each into a JSON array of byte values. Track 1 and track 2 are each
     * included only when present.
     */
    public void submitSwipeAuthRequest(AnyPayTransaction t,
                                       RequestListener<GatewayResponse> requestListener) {
        try {
            JSONObject json = this.buildGenericSaleObject(t);
            json.put("CardDataSource", 0);

            JSONObject encryptedTrackData = new JSONObject();
            // DeviceType is fixed at 10 for every swipe, the same number the EMV path sends as
            // EncryptingDeviceType.
            encryptedTrackData.put("DeviceType", 10);
            encryptedTrackData.put("KeySerialNumber", new JSONArray(jsonDecimalArray(t.getTrackKsn())));

            if (t.getEncryptedTrack1Data() != null) {
                encryptedTrackData.put("EncryptedTrackData", new JSONArray(jsonDecimalArray(t.getEncryptedTrack1Data())));
            }
            if (t.getEncryptedTrack2Data() != null) {
                encryptedTrackData.put("EncryptedTrack2Data", new JSONArray(jsonDecimalArray(t.getEncryptedTrack2Data())));
            }

            JSONObject swipeCardData = new JSONObject();

            swipeCardData.put("Name", t.getCardholderName());
            swipeCardData.put("EncryptedTrackData", encryptedTrackData);

            json.put("SwipeCardData", swipeCardData);

            final String jsonStr = json.toString();

            log.debugWithParams("Swipe Auth Request",
                    "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(),
                    "request", jsonStr);

            final Call<String> call = this.createJsonWebService(JsonApiEndpoint.class).authorizeCardSwipe(createJsonApiHeaders(), jsonStr);
            dispatchRequest(call, t, requestListener);
        } catch (Exception ex) {
            log.exception(ex);
        }
    }

    /**
     * Builds a keyed authorization: the generic sale object with CardDataSource 1 and the name,
     * card number, CVV and expiry in ManualCardData.
     */
    public void submitKeyedAuthRequest(AnyPayTransaction t,
                                       RequestListener<GatewayResponse> requestListener) {
        try {
            JSONObject json = this.buildGenericSaleObject(t);
            json.put("CardDataSource", 1);
            JSONObject manualCardData = new JSONObject();
            manualCardData.put("Name", t.getCardholderName());
            manualCardData.put("CardNumber", t.getCardNumber());
            manualCardData.put("CVV", t.getCVV2());
            manualCardData.put("ExpirationDate", t.getCardExpiryMonth() + t.getCardExpiryYear());

            json.put("ManualCardData", manualCardData);

            final String jsonStr = json.toString();

            // The request string is fixed first, and the logged copy is parsed again from it
            // before the CVV is dropped and the card number masked, so masking cannot change what
            // is sent.
            JSONObject loggedJson = new JSONObject(jsonStr);
            JSONObject loggedCardData = loggedJson.getJSONObject("ManualCardData");
            loggedCardData.remove("CVV");
            loggedCardData.put("CardNumber", maskCardNumber(t.getCardNumber()));

            log.debugWithParams("Keyed Auth Request",
                    "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(),
                    "request", loggedJson.toString());

            final Call<String> call = this.createJsonWebService(JsonApiEndpoint.class).authorizeManualEntry(createJsonApiHeaders(), jsonStr);
            dispatchRequest(call, t, requestListener);

        } catch (Exception ex) {
            log.exception(ex);
        }
    }

    /**
     * Builds an EMV authorization: the generic sale object, with CardDataSource left at 3, plus an
     * EmvPayload of fixed device and POS fields and the TLV data prepared by
     * normalizeForTsysProcessor.
     */
    public void submitEmvAuthRequest(AnyPayTransaction t,
                                     RequestListener<GatewayResponse> requestListener) {
        try {

            JSONObject json = buildGenericSaleObject(t);

            JSONObject emvPayload = new JSONObject();
            int encryptingDeviceType = 10;

            // EncryptingDeviceType is sent as the string "10", made by joining with an empty
            // string.
            emvPayload.put("EncryptingDeviceType", "" + encryptingDeviceType);
            emvPayload.put("VoidReason", 0);
            emvPayload.put("LastChipRead", 1);

            emvPayload.put("PosSubfieldOne", 68);
            emvPayload.put("PosSubfieldSeven", 67);

            // normalizeForTsysProcessor returns null when no reader PIN KSN is known; org.json
            // removes a key that is put with null, so TlvData is then left out of the payload.
            String tlv = normalizeForTsysProcessor(t);

            emvPayload.put("TlvData", tlv);

            json.put("EmvPayload", emvPayload);

            final String jsonStr = json.toString();

            log.debugWithParams("EMV Auth Request",
                    "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(),
                    "request", jsonStr);

            final Call<String> call = this.createJsonWebService(JsonApiEndpoint.class).authorizeEmv(createJsonApiHeaders(), jsonStr);

            dispatchRequest(call, t, requestListener);

        } catch (Exception ex) {
            log.exception(ex);
        }
    }

    /**
     * Builds the fields every authorization shares: SessionGuid, the card-storage flag, a default
     * CardDataSource of 3, a fixed ApplicationId, a CardData block with invoice, amount, currency,
     * an id comment and optional tax, and a BillingData block. The swipe and keyed builders
     * overwrite CardDataSource afterwards. Any build error is logged and rethrown as a
     * RuntimeException.
     */
    protected JSONObject buildGenericSaleObject(AnyPayTransaction t) {

        JSONObject json = new JSONObject();

        try{

            String sessionTokenString = (String) t.getCustomField("sessionToken");
            json.put("SessionGuid", TextUtils.isEmpty(sessionTokenString) && !TextUtils.isEmpty(this.sessionToken) ? this.sessionToken : sessionTokenString);

            // Reads the shouldStoreCardData custom field, which defaults to false when it is
            // unset.
            json.put("ShouldStoreCardData", t.getCustomField("shouldStoreCardData", false));

            json.put("CardDataSource", 3);
            json.put("ApplicationId", "B400");

            JSONObject cardData = new JSONObject();
            cardData.put("InvoiceNumber", t.getInvoiceNumber());
            cardData.put("MerchantProfileId", "0");
            cardData.put("Amount", t.getTotalAmount().toCents());
            cardData.put("CurrencyCode", "840");
            // Comment1 carries the transaction id, or the internal id when the id is empty, and is
            // left out when both are empty.
            if (!TextUtils.isEmpty(t.getId())) {
                cardData.put("Comment1", t.getId());
            } else if (!TextUtils.isEmpty(t.getInternalId())) {
                cardData.put("Comment1", t.getInternalId());
            }

            // Tax is sent only when the transaction has taxes, as the tax total's text with the
            // decimal point removed; a total printed as "1.25" is sent as "125".
            if (t.getTaxes().size() > 0) {
                cardData.put("TaxAmount", t.getTaxTotal().toString().replace(".", ""));
            }

            json.put("CardData", cardData);

            JSONObject billingData = new JSONObject();

            // PostalCode is added only when present; CountryCode is sent every time.
            if (t.getPostalCode() != null) {
                billingData.put("PostalCode", t.getPostalCode());
            }
            billingData.put("CountryCode", "840");

            json.put("BillingData", billingData);
        } catch (Exception ex) {
            log.exception(ex);
            throw new RuntimeException("Cannot build sale object");
        }
        return json;
    }

    /**
     * Shared send-and-handle step for the authorization and void/refund calls. Every HTTP reply,
     * success or not, ends in onRequestComplete after the transaction is marked COMPLETED, updated
     * through applyGatewayResponse and persisted. Only transport failures end in onRequestFailed,
     * with the transaction marked FAILED and persisted.
     */
    protected void dispatchRequest(final Call<String> call,
                                   final AnyPayTransaction t,
                                   final RequestListener<GatewayResponse> requestListener) {

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                PropayJsonGatewayResponse gatewayResponse;
                if (response.isSuccessful()) {
                    gatewayResponse = new PropayJsonGatewayResponse(response.body(), t);
                } else {
                    // For a non-2xx reply, a JSON object holding httpCode and the error body text
                    // is wrapped as the gateway response, so callers see the HTTP error as a
                    // non-approved result rather than a failure.
                    JSONObject error = new JSONObject();
                    try {
                        error.put("httpCode", Integer.toString(response.code()));
                        // errorBody().string() reads and consumes the error body, so it can be
                        // read only once; a failure here is logged and the object keeps whatever
                        // was already added.
                        error.put("responseText", response.errorBody().string());
                    } catch (Exception e) {
                        log.exception(e);
                    }
                    gatewayResponse = new PropayJsonGatewayResponse(error);
                    log.errorWithParams(
                            "" +
                                    call.request().method() + " " + call.request().url() + "\n--> Response: " + response.code() + " "+ gatewayResponse.getResponseText()
                            ,
                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue(),
                            "error", error);
                }

                // Set for every HTTP reply, error codes included, because the exchange itself
                // finished.
                t.setTransmissionStatus(TransmissionStatus.COMPLETED);
                t.applyGatewayResponse(gatewayResponse);
                t.persist();
                requestListener.onRequestComplete(gatewayResponse);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Transport failures mark the transaction FAILED and persist it before the
                // listener is called.
                t.setCurrentStatus(TransactionStatus.FAILED);
                t.setStatus(TransactionStatus.FAILED);
                t.persist();

                MeaningfulError errors;
                if (throwable != null) {
                    // Timeouts, unknown hosts, reset HTTP/2 streams and connection errors are
                    // flagged as timeout or network errors; any other throwable keeps only its
                    // localized message.
                    if (throwable instanceof SocketTimeoutException
                            || throwable instanceof UnknownHostException
                            || throwable instanceof StreamResetException
                            || throwable instanceof ConnectException){
                        errors = new MeaningfulError(throwable);
                        errors.setTimeoutOrNetworkError(true);
                    } else {
                        errors = new MeaningfulError(throwable.getLocalizedMessage());
                    }
                } else {
                    errors = new MeaningfulError("General Network Error");
                }

                log.errorWithParams(
                        "" +
                                call.request().method() + " " + call.request().url() + "\n--> FAILED: " + errors.getMessage()
                        ,
                        "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue(),
                        "error", errors.toString());

                requestListener.onRequestFailed(errors);
            }
        });
    }

    /**
     * Masks all but the last four characters for logging: "1234567890123456" becomes "****3456",
     * while null or four characters or fewer become just "****".
     */
    private static String maskCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.length() <= 4) {
            return "****";
        }
        return "****" + cardNumber.substring(cardNumber.length() - 4);
    }

    /**
     * Turns a hex string into the text of a JSON array of unsigned byte values, two hex digits per
     * entry: "0A1F" gives "[10,31]" and "FF" gives "[255]". A null or empty input returns null.
     */
    private String jsonDecimalArray(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        // The loop bound uses the string's byte length, which equals its character count for ASCII
        // hex digits.
        byte[] data = string.getBytes();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        byte b;
        for (int i = 0; i < data.length; i += 2) {
            b = (byte) ((Character.digit(string.charAt(i), 16) << 4)
                    + Character.digit(string.charAt(i+1), 16));
            // Masking with 0xFF turns the signed byte back into the range 0 to 255, so 0xFF prints
            // as 255 instead of -1.
            sb.append(b & 0xFF).append(",");
        }
        // remove the trailing comma
        return sb.substring(0, sb.length()-1) + "]";
    }

    public void sendReceipt(String destination, Transaction t, RequestListener requestListener) {
        if (TextUtils.isEmpty(destination)) {
            throw new IllegalArgumentException("Send address must be provided");
        }

        throw new NotImplementedException();
    }

    /**
     * The payment gateway expects a 9F06 tag in the TLV, so one is appended from the value of the 4F tag.
     * The card type is taken from the AID and the cardholder verification method from 9F34.
     **/

    private String normalizeForTsysProcessor(final AnyPayTransaction t) {
        // Picks the EMV payload by the transaction's EMV mode; any mode other than ONLINE uses the
        // offline payload.
        String tlvPayload;
        if (t.getEmvTransactionMode() == EmvTransactionMode.ONLINE) {
            tlvPayload = t.getOnlineTransactionEmvPayload();
        } else {
            tlvPayload = t.getOfflineTransactionEmvPayload();
        }

        // The decoded table is only read, never changed, so the later containsKey checks see only
        // the tags in the reader's payload, not the ones appended in this method.
        Hashtable decodedTlvData = BBDeviceController.decodeTlv(tlvPayload);
        Iterator it = decodedTlvData.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            // Tags are matched here in lower case, while the tags appended below are written in
            // upper case.
            switch (key) {
                case "4f": {

                    t.setCardType(CoreUtil.cardTypeBasedOnAid(value));
                    // appendTLV returns the extended payload, so the result is assigned back on
                    // each append.
                    tlvPayload = BBPosDeviceHelper.appendTLV(tlvPayload, "9f06", value);
                    break;
                }
                case "9f34": {

                    t.setCardholderVerificationMethod(CardholderVerificationMethod.fromTag9f34(value));
                    break;
                }
                case "onlineMessageKsn": {

                    break;
                }
            }
        }

        // When the connected reader has a PIN KSN, its first 14 characters are appended as DF78; a
        // 20-character KSN, for example, contributes only its first 14.
        if (CardReaderController.getConnectedReader() != null &&
                CardReaderController.getConnectedReader().pinKsn != null) {
            tlvPayload = BBPosDeviceHelper.appendTLV(tlvPayload, "DF78", CardReaderController.getConnectedReader().pinKsn.substring(0, 14));
        }

        // 9F42 with a fixed value and an empty 5F20 are appended only when the reader's payload
        // lacks them.
        if (!decodedTlvData.containsKey("9f42")) {
            tlvPayload = BBPosDeviceHelper.appendTLV(tlvPayload, "9F42", "0840");
        }

        if (!decodedTlvData.containsKey("5f20")) {
            tlvPayload = BBPosDeviceHelper.appendTLV(tlvPayload, "5F20", "");
        }

        // DF79 holds a version string as upper-case hex. For tap entry the version depends on the
        // card type set from the 4f tag in the loop above, so this must run after that loop;
        // otherwise it is "3.0", which becomes "332E30".
        if(t.getEntryMode() == CardInterface.TAP) {
            tlvPayload = BBPosDeviceHelper.appendTLV(tlvPayload, "DF79", CoreUtil.convertAsciiToHex(CoreUtil.getVersionBasedOnBrand(t.getCardType())).toUpperCase());
        } else {
            tlvPayload = BBPosDeviceHelper.appendTLV(tlvPayload, "DF79", CoreUtil.convertAsciiToHex("3.0").toUpperCase());
        }

        // Without a connected reader or PIN KSN, the whole payload, including every tag appended
        // above, is dropped and null is returned.
        if (CardReaderController.getConnectedReader() == null || CardReaderController.getConnectedReader().pinKsn == null) {
            log.error("Device missing PIN KSN");
            tlvPayload = null;
        }

        return tlvPayload;
    }



    @Override
    public void updateTransaction(Transaction t, RequestListener<GatewayResponse> requestListener) {
        requestListener.onRequestComplete(null);
    }

    @Override
    public HashMap<String, Object> getMerchantDetails() {
        return null;
    }

    /**
     * Shorthand that looks up by query alone, passing zero for both page values and no dates.
     */
    public void fetchTransactions(String query, RequestListener listener) {
        fetchTransactions(0,0,query,null,null,listener);
    }

    /**
     * Looks up transactions on the XML API. The request comes from
     * PropayXmlTransactionBuilder.BuildFetchTransactions with this endpoint's certStr, terminal
     * id, account number and the query, and the XML reply is converted to JSON. The listener
     * receives an ArrayList of the XMLTrans objects found under XMLResponse and XMLTransactions,
     * or an error for parse or transport failures.
     */
    @Override
    public void fetchTransactions(final int pageNumber,
                                  int numberPerPage,
                                  String query,
                                  Date startDateGmt,
                                  Date endDateGmt,
                                  final RequestListener listener) {

        // build request
        try {
            PropayXmlTransactionBuilder builder = new PropayXmlTransactionBuilder();
            JSONObject jsonRoot = builder.BuildFetchTransactions(certStr, terminalId, accountNum,query);

            JsonToXml.Builder jsonToXmlBuilder = new JsonToXml.Builder(jsonRoot);
            final String xml = jsonToXmlBuilder.build().toString();

            final Call<String> call = this.createXmlWebService(XmlApiEndpoint.class).sendTransaction(this.createXmlApiHeaders(), xml);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    try{
                        // Every reply, non-2xx included, is parsed here; a body that cannot be
                        // parsed or lacks the expected elements throws and is reported through
                        // onRequestFailed.
                        JSONObject serverResponse = new XmlToJson.Builder(response.body()).build().toJson();

                        // get transactions wrapper ref
                        ArrayList<JSONObject> results = new ArrayList<>();
                        // The XML-to-JSON conversion gives one object for a single XMLTrans
                        // element and an array for several, so both shapes are put into the same
                        // list below.
                        JSONObject transactions = serverResponse.getJSONObject("XMLResponse")
                                .getJSONObject("XMLTransactions");

                        // try to get array from wrapper ref
                        Object tmpObject = transactions.get("XMLTrans");

                        // if tmpObject isn't array, it is likely obj and must add "as is" to container
                        if (tmpObject instanceof JSONArray) {
                            // iterate array and populate container
                            for(int i = 0; i < ((JSONArray) tmpObject).length(); i++) {
                                results.add(((JSONArray) tmpObject).getJSONObject(i));
                            }
                        }
                        else {
                            // xml obj added as is
                            results.add((JSONObject) tmpObject);
                        }

                        // fire success cb
                        listener.onRequestComplete(results);
                    }catch(Exception e){
                        // fire exception/error cb
                        listener.onRequestFailed((new MeaningfulError(e)));
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    MeaningfulError errors;
                    // Same classification as the other transport-failure handlers: timeouts and
                    // connection problems are flagged as network errors, and anything else keeps
                    // only its message.
                    if (t != null) {
                        if (t instanceof SocketTimeoutException
                                ||t instanceof UnknownHostException
                                ||t instanceof StreamResetException
                                ||t instanceof ConnectException){
                            errors = new MeaningfulError(t);
                            errors.setTimeoutOrNetworkError(true);
                        } else {
                            errors = new MeaningfulError(t.getLocalizedMessage());
                        }
                        listener.onRequestFailed(errors);
                    } else {
                        listener.onRequestFailed(new MeaningfulError("General Network Error"));
                    }
                }
            });
        } catch (Exception ex) {
            log.exception(ex);
        }
    }

    @Override
    public String getFlavor() {
        return this.flavor;
    }

    /**
     * Sets the fallback token that transactions submitted afterwards use when they carry no
     * sessionToken of their own.
     */
    public void setSessionToken(String sessionTokenString) {
        this.sessionToken = sessionTokenString;
    }

    @Override
    public Boolean allowMSRWithoutTrack2() {
        return false;
    }

    /**
     * Builds a configuration summary with only the JSON base URL, terminal id and provider, each
     * added only when non-empty; certStr, x509Cert, the account numbers and the session token are
     * left out.
     */
    @Override
    public HashMap<String, Object> toSecureObject() {

        HashMap<String,Object> config = new HashMap<>();
        if (!TextUtils.isEmpty(this.jsonApiBaseUrl))
            config.put("gatewayUrl", this.jsonApiBaseUrl);

        if (!TextUtils.isEmpty(this.getTerminalId()))
            config.put("terminalId", this.getTerminalId());

        if (!TextUtils.isEmpty(provider))
            config.put("provider", this.getProvider());

        return config;
    }
}
