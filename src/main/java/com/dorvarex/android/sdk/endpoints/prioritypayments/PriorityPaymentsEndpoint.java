/*
 * Sends card payments, voids and transaction lookups to a REST payment gateway through Retrofit
 * and OkHttp, and checks credentials by listing merchants. submitTransaction routes by transaction
 * type: sales, auth-only, captures and refunds are built into a JSON payment by
 * createTransactionObject and POSTed, while voids and auth reversals DELETE the referenced
 * payment. Each call builds a fresh Retrofit service through createWebService, adds Basic auth
 * headers from createHeaders, runs asynchronously and reports to a listener from its callback. A
 * static sequence state, set while a submission is pending, tags the HTTP sessions that the shared
 * logging interceptor records. Gateway replies are wrapped in PriorityPaymentsGatewayResponse,
 * applied to the transaction and persisted before the caller hears of them.
 */
package com.dorvarex.android.sdk.endpoints.prioritypayments;

import android.text.TextUtils;

import com.dorvarex.android.sdk.AuthenticationListener;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.NotImplementedException;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.hacks.RetrofitNullOnEmptyConverterFactory;
import com.dorvarex.android.sdk.logging.HTTPSession;
import com.dorvarex.android.sdk.logging.LoggingInterceptor;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.EmvPayload;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.Base64;
import com.dorvarex.android.sdk.util.ByteArrayTools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class PriorityPaymentsEndpoint implements Endpoint {

    /*
     * Constants
     */
    protected static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.US);
    protected String serverDateFormat = "dd-MM-yyyy HH:mm:ss:SSS";

    /**
     * Retrofit interface whose relative paths resolve against the base URL given in
     * createWebService. Every method returns the raw body as a String, which the scalars converter
     * supplies. Callers parse that String with org.json themselves.
     */
    private interface ApiEndpoint {

        /**
         * The echo query flag is part of the path, so every payment POST carries it.
         */
        @POST("payment?echo=true")
        Call<String> sendTransaction(@HeaderMap Map<String, String> headers, @Body() String transactionObject);

        /**
         * The limit query value is the only paging input sent. It comes from the numberOfRecords
         * argument of fetchTransactions.
         */
        @GET("payment")
        Call<String> fetchTransactions(@HeaderMap Map<String, String> headers, @Query(value = "limit") int limit);

        /**
         * Single-payment lookup by the gateway's payment id, used by fetchTransactions(String,
         * RequestListener).
         */
        @GET("payment/{id}")
        Call<String> fetchTransaction(@HeaderMap Map<String, String> headers, @Path("id") String id);

        /**
         * Voids and auth reversals both map to a DELETE of the referenced payment. A success body
         * is not read; submitVoidOrRefundRequest builds its own approved response instead.
         */
        @DELETE("payment/{id}")
        Call<String> voidTransaction(@HeaderMap Map<String, String> headers, @Path("id") String id);

        /**
         * Used only as a credential check: any 2xx reply counts as successful authentication.
         */
        @GET("merchant")
        Call<String> getMerchants(@HeaderMap Map<String, String> headers);

        @GET("merchant/{merchantId}/setting")
        Call<String> getMerchantSettings(@HeaderMap Map<String, String> headers, @Path("merchantId") String merchantId);
    }

    /*
     * Static
     */
    private static transient LogStream log = LogStream.withContext("PriorityPaymentsEndpoint").withType("endpoint");
    /**
     * Read by the logging interceptor whenever it records a session. submitTransaction sets it to
     * ENDPOINT_SUBMIT_TRANSACTION_RESPONSE, and the wrapping listener sets it back to null once
     * the outcome reaches the caller. Because the field is static, every instance shares it.
     */
    private static transient TransactionSequenceState sequenceState = null;

    /**
     * One interceptor is shared by all instances through the static httpClient builder. It logs at
     * BODY level but drops request bodies for POSTs, so card data is kept out of the log.
     */
    private static LoggingInterceptor logging = new LoggingInterceptor(new LoggingInterceptor.Logger() {
        @Override
        public boolean shouldDiscardRequestBody(HttpUrl url, String method) {
            // Payment request bodies carry card account data
            return "POST".equalsIgnoreCase(method);
        }

        @Override
        public void log(HTTPSession entry) {
            // The session is recorded with whatever sequence state is current when the exchange
            // finishes.
            log.recordHttpSession(entry, sequenceState);
        }
    }).setLevel(LoggingInterceptor.Level.BODY);

    /**
     * Static builder that createWebService finishes with timeouts and builds for each service.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(logging);

    /**
     * Lenient Gson so that loosely formed JSON is still accepted.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();

    /*
     * Members
     */
    protected String username;
    protected String password;
    protected String consumerKey;
    protected String secret;
    protected String merchantId;
    protected String gatewayUrl;

    /**
     * Default sent as posData.pinCaptureCapability unless a transaction's custom field of the same
     * name overrides it.
     */
    protected String pinCaptureCapability = "Incapable";
    /**
     * Sent as posData.deviceInputCapability on every payment. No per-transaction override exists.
     */
    protected String deviceInputCapability = "ContactlessChip";
    /**
     * Default for posData.partialApprovalSupport. A String custom field named
     * partialApprovalSupport on the transaction takes its place.
     */
    protected String partialApprovalSupport = "NotSupported";

    protected String flavor = "prod";
    protected Boolean debug = false;
    /**
     * When true, createTransactionObject copies each String-valued custom field into the top level
     * of the payment JSON.
     */
    protected boolean enableJsonPassthru = false;

    /**
     * Provider tag reported by getProvider and included in toSecureObject.
     */
    protected String provider = "pps";

    @Override
    public String getUrl() {
        return this.gatewayUrl;
    }

    @Override
    public void setUrl(String url) {
        // Later calls pick up the new value because createWebService reads getUrl each time it
        // builds a service.
        this.gatewayUrl = url;
    }

    @Override
    public String getFlavor() {
        return this.flavor;
    }

    public PriorityPaymentsEndpoint() {
        // Default base URL. Its trailing slash lets the relative paths in ApiEndpoint append to
        // the version segment.
        this.gatewayUrl = "https://sandbox.api.mxmerchant.com/checkout/v3/";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getPinCaptureCapability() {
        return pinCaptureCapability;
    }

    public void setPinCaptureCapability(String pinCaptureCapability) {
        this.pinCaptureCapability = pinCaptureCapability;
    }

    public String getDeviceInputCapability() {
        return deviceInputCapability;
    }

    public void setDeviceInputCapability(String deviceInputCapability) {
        this.deviceInputCapability = deviceInputCapability;
    }

    public String getPartialApprovalSupport() {
        return partialApprovalSupport;
    }

    public void setPartialApprovalSupport(String partialApprovalSupport) {
        this.partialApprovalSupport = partialApprovalSupport;
    }

    @Override
    public String getProvider() {
        return this.provider;
    }

    /**
     * A new Retrofit instance is built on every call, so a changed URL takes effect on the next
     * request. The null-on-empty factory is registered before the scalars factory, so it is asked
     * first and can turn empty bodies into null. Both timeouts are set to 60 seconds on the shared
     * builder before building the client.
     */
    public <S> S createWebService(Class<S> endPointClass) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(getUrl())
                .addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create());

        OkHttpClient client = httpClient
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        builder.client(client);
        Retrofit retrofit = builder.build();

        return retrofit.create(endPointClass);
    }

    /**
     * Content type and charset are fixed for JSON. The Authorization value is HTTP Basic, built
     * from the Base64 of "name:secret" bytes encoded with the platform default charset.
     */
    protected Map<String, String> createHeaders() {
        Map<String, String> headerMap = new HashMap<>();

        headerMap.put("Content-Type", "application/json");
        headerMap.put("Accept-Charset", "utf-8");

        String authHeaderValue;
        // A non-empty consumer key wins. For example, with key K and secret S the header is "Basic
        // " plus the Base64 of "K:S", and username and password are ignored. With no key, the
        // username and password pair is encoded the same way, and a null on either side becomes
        // the text "null".
        if (!TextUtils.isEmpty(consumerKey)) {
            // Key will always / should always be used if present
            authHeaderValue = "Basic " + Base64.encodeBytes((consumerKey + ":" + secret).getBytes());
        } else {
            // Fallback to basic auth if needed
            authHeaderValue = "Basic " + Base64.encodeBytes((username + ":" + password).getBytes());
        }
        headerMap.put("Authorization", authHeaderValue);

        return headerMap;
    }

    /**
     * Checks the configured credentials by authenticating against the gateway.
     */
    public void validateConfiguration(AuthenticationListener listener) {
        // Validation is the same network call as authenticate, so it needs connectivity and
        // reports through the same listener methods.
        authenticate(listener);
    }

    @Override
    public void authenticate(AuthenticationListener listener) {
        // The merchant id, key and secret come from this instance's fields.
        authenticateTerminal(getMerchantId(), getConsumerKey(), getSecret(), listener);
    }

    public void authenticateTerminal(String merchantId, String consumerKey, String secret, final AuthenticationListener listener) {
        ApiEndpoint service = createWebService(ApiEndpoint.class);
        // The Authorization header comes from createHeaders, so it uses the credentials stored on
        // this instance.
        final Call<String> request = service.getMerchants(createHeaders());
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> rawResponse) {
                if (rawResponse.isSuccessful()) {
                    listener.onAuthenticationComplete();
                } else {
                    // errorText reads the error body here, and MeaningfulError receives that text
                    // together with the HTTP reason phrase.
                    MeaningfulError error = new MeaningfulError(rawResponse, rawResponse.message(), errorText(rawResponse));
                    log.error("--> " + request.request().method() + " " + request.request().url() + "\n<-- FAILED: " + error.getMessage());
                    listener.onAuthenticationFailed(error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Retrofit passes a non-null throwable in practice, but a null one still gets a
                // generic network error message.
                MeaningfulError returnedError = throwable != null ? new MeaningfulError(throwable.getLocalizedMessage()) : new MeaningfulError("General Network Error");
                listener.onAuthenticationFailed(returnedError);
            }
        });
    }

    @Override
    public void submitTransaction(Transaction transaction, final RequestListener<GatewayResponse> requestListener) {
        // Set before any request is queued, so the interceptor tags the outgoing submission with
        // the response state.
        PriorityPaymentsEndpoint.sequenceState = TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE;

        // Wraps the caller's listener so that non-approved results and failures are logged, and
        // the shared sequence state is cleared only after the caller has been called.
        RequestListener<GatewayResponse> responseListener = new RequestListener<GatewayResponse>() {
            @Override
            public void onRequestComplete(GatewayResponse response) {
                // A completed but declined result still reaches onRequestComplete. Only its log
                // entry marks it as not approved.
                if (!response.isApproved()) {
                    log.errorWithParams("Tx not approved", new Object[] {
                            "error", response.toSecureObject(),
                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue()
                    });
                }
                requestListener.onRequestComplete(response);
                PriorityPaymentsEndpoint.sequenceState = null;
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                if (error != null) {
                    log.errorWithParams("Tx not approved", new Object[]{
                            "error", error.toString(),
                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue()
                    });
                }
                requestListener.onRequestFailed(error);
                PriorityPaymentsEndpoint.sequenceState = null;
            }
        };

        // The cast assumes every transaction passed here is an AnyPayTransaction. Any other type
        // fails with a ClassCastException before a request is made.
        AnyPayTransaction anyPayTransaction = (AnyPayTransaction) transaction;
        // SALE, AUTHONLY, CAPTURE and REFUND all go to the payment POST; createTransactionObject
        // is what tells them apart. VOID and REVERSEAUTH go to the DELETE. Any other type throws
        // synchronously, and in that case the sequence state stays set.
        switch (transaction.getTransactionType()) {
            case SALE:
            case AUTHONLY:
            case CAPTURE:
                submitSaleOrRefundRequest(anyPayTransaction, responseListener);
                break;
            case REFUND:
                submitSaleOrRefundRequest(anyPayTransaction, responseListener);
                break;
            case VOID:
            case REVERSEAUTH:
                submitVoidOrRefundRequest(anyPayTransaction, responseListener);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported transaction type " + transaction.getTransactionType().toString());
        }
    }

    public void fetchTransactions(int pageSize, final RequestListener requestListener) {
        // Asks for the first pageSize records with no search text and no date range.
        fetchTransactions(0, pageSize, null, null, null, requestListener);
    }

    public void fetchTransactions(final String id, final RequestListener requestListener) {
        ApiEndpoint endpoint = createWebService(ApiEndpoint.class);
        final Call<String> request = endpoint.fetchTransaction(createHeaders(), id);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> rawResponse) {
                if (rawResponse.isSuccessful()) {
                    try {
                        // A success body is parsed as one JSON object. A parse error or a null
                        // body throws, and the catch turns it into onRequestFailed.
                        requestListener.onRequestComplete(new JSONObject(rawResponse.body()));
                    } catch (Exception e) {
                        log.error(new MeaningfulError(e));
                        requestListener.onRequestFailed(new MeaningfulError(e));
                    }
                } else {
                    requestListener.onRequestFailed(new MeaningfulError(rawResponse, rawResponse.message(), errorText(rawResponse)));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                MeaningfulError returnedError = throwable != null ? new MeaningfulError(throwable.getLocalizedMessage()) : new MeaningfulError("General Network Error");
                log.error("--> " + request.request().method() + " " + request.request().url() + "\n<-- FAILED: " + returnedError.getMessage());
                requestListener.onRequestFailed(returnedError);
            }
        });
    }

    @Override
    public void fetchTransactions(int offset, int numberOfRecords, String searchParams, Date afterDate, Date beforeDate, final RequestListener requestListener) {
        ApiEndpoint endpoint = createWebService(ApiEndpoint.class);
        // Only numberOfRecords reaches the request, as the limit query value.
        final Call<String> request = endpoint.fetchTransactions(createHeaders(), numberOfRecords);
        request.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> rawResponse) {
                if (rawResponse.isSuccessful()) {
                    try {
                        // The success body must be an object holding a "records" array. That
                        // array, not the whole object, is what the listener receives, and a
                        // missing array raises JSONException, which is reported as a failure.
                        JSONObject json = new JSONObject(rawResponse.body());
                        requestListener.onRequestComplete(json.getJSONArray("records"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        log.error(new MeaningfulError(e));
                        requestListener.onRequestFailed(new MeaningfulError(e));
                    }
                } else {
                    requestListener.onRequestFailed(new MeaningfulError(rawResponse, rawResponse.message(), errorText(rawResponse)));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                MeaningfulError returnedError = throwable != null ? new MeaningfulError(throwable.getLocalizedMessage()) : new MeaningfulError("General Network Error");
                log.error("--> " + request.request().method() + " " + request.request().url() + "\n<-- FAILED: " + returnedError.getMessage());
                requestListener.onRequestFailed(returnedError);
            }
        });
    }

    @Override
    public void updateTransaction(Transaction transaction, final RequestListener<GatewayResponse> requestListener) {
        // Completes at once with a null response and sends no request.
        requestListener.onRequestComplete(null);
    }

    public void submitSaleOrRefundRequest(final AnyPayTransaction transaction, final RequestListener<GatewayResponse> requestListener) {
        try {

            // Building the payload can throw, for example when a required amount is absent. The
            // outer catch then reports the error through onRequestFailed, and no request is sent.
            JSONObject transObject = createTransactionObject(transaction);

            try {
                // The JSON is copied by a string round trip so that removing cardAccount for the
                // log leaves the object that is actually sent unchanged. Errors in this logging
                // step are swallowed so they cannot stop the submission.
                JSONObject loggedObject = new JSONObject(transObject.toString());
                loggedObject.remove("cardAccount");
                log.debugWithParams("Tx Endpoint Request", "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue(), "request", loggedObject);
            } catch (Exception e) { }

            ApiEndpoint endpoint = createWebService(ApiEndpoint.class);
            final Call<String> request = endpoint.sendTransaction(createHeaders(), transObject.toString());

            request.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> rawResponse) {
                    PriorityPaymentsGatewayResponse response;
                    if (rawResponse.isSuccessful()) {
                        // A 2xx body is handed to the response wrapper as is. An unexpected status
                        // only raises a warning, and the flow still applies and persists the
                        // result.
                        response = new PriorityPaymentsGatewayResponse(rawResponse.body());
                        log.warnIf(response.isUnexpectedStatus(), "--> " + request.request().method() + " " + request.request().url() + "\n<-- Response: " + rawResponse.code() + " " + response.getStatus() + " " + response.getResponseText());
                    } else {
                        //  A 4xx error may be due to a decline. Return this as a response.
                        if (Integer.toString(rawResponse.code()).startsWith("4")) {
                            try {
                                final JSONObject json = new JSONObject(rawResponse.errorBody().string());
                                json.put("status", "Declined");
                                json.put("amount", transaction.getTotalAmount().toString());
                                if (json.has("errorCode")) {
                                    json.put("authCode", json.getString("errorCode"));
                                } else {
                                    json.put("authCode", "Error");
                                }
                                if (json.has("message")) {
                                    json.put("authMessage", json.getString("message"));
                                } else {
                                    json.put("authMessage", "Error Occurred");
                                }
                                response = new PriorityPaymentsGatewayResponse(json);
                                log.errorWithParams("--> " + request.request().method() + " " + request.request().url() + "\n<-- Response: " + rawResponse.code() + " " + json.getString("authMessage"), new Object[]{
                                        "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue(),
                                        "error", ""
                                });
                            } catch (Exception e) {
                                // An unreadable or non-JSON 4xx body is reported as a failure. The
                                // return skips applying and persisting a response.
                                log.exception(e);
                                requestListener.onRequestFailed(new MeaningfulError(e.getLocalizedMessage()));
                                return;
                            }
                        } else {
                            // Non-2xx codes outside the 4xx range, such as 5xx, are failures. The
                            // transaction is neither updated nor persisted.
                            MeaningfulError error = new MeaningfulError(rawResponse, rawResponse.message(), errorText(rawResponse));
                            log.errorWithParams("--> " + request.request().method() + " " + request.request().url() + "\n<-- Response: " + rawResponse.code() + " " + error.getMessage(),
                                    new Object[]{
                                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue(),
                                            "error", ""
                                    });
                            requestListener.onRequestFailed(error);
                            return;
                        }
                    }

                    // The response is applied and persisted before the listener is called, so the
                    // listener sees the transaction already holding the gateway result.
                    transaction.applyGatewayResponse(response);
                    transaction.persist();

                    requestListener.onRequestComplete(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    MeaningfulError returnedError = throwable != null ? new MeaningfulError(throwable.getLocalizedMessage()) : new MeaningfulError("General Network Error");
                    log.errorWithParams("--> " + request.request().method() + " " + request.request().url() + "\n<-- FAILED: " + returnedError.getMessage(), new Object[]{
                            "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue(),
                            "error", ""
                    });
                    requestListener.onRequestFailed(returnedError);
                }
            });

        } catch (Exception ex) {
            log.exception(ex);
            requestListener.onRequestFailed(new MeaningfulError(ex.getLocalizedMessage()));
        }
    }

    public void submitVoidOrRefundRequest(final AnyPayTransaction transaction, final RequestListener<GatewayResponse> requestListener) {
        try {
            // The reference transaction id is preferred, and the transaction's own unique
            // reference is the fallback. For example, an empty ref id with unique ref U deletes
            // payment U.
            String tid = TextUtils.isEmpty(transaction.getRefTransactionId()) ? transaction.getUniqueRef() : transaction.getRefTransactionId();
            if (TextUtils.isEmpty(tid)) {
                // Without a valid id, nothing can be sent to the server
                transaction.setCurrentStatus(TransactionStatus.FAILED);
                transaction.setStatus(TransactionStatus.FAILED);
                transaction.persist();
                requestListener.onRequestFailed(new MeaningfulError("Reference Transaction ID not provided"));
                return;
            }

            ApiEndpoint endpoint = createWebService(ApiEndpoint.class);
            final Call<String> request = endpoint.voidTransaction(createHeaders(), tid);
            request.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> rawResponse) {
                    PriorityPaymentsGatewayResponse response;
                    if (rawResponse.isSuccessful()) {
                        try {
                            // The success body is not read. A minimal response is built from the
                            // transaction's external id with status Approved, then applied,
                            // persisted and delivered.
                            JSONObject normalizedResponse = new JSONObject();
                            normalizedResponse.put("id", transaction.getExternalId());
                            normalizedResponse.put("status", "Approved");

                            response = new PriorityPaymentsGatewayResponse(normalizedResponse);
                            transaction.applyGatewayResponse(response);
                            transaction.persist();

                            log.warnIf(response.isUnexpectedStatus(), "--> " + request.request().method() + " " + request.request().url() + "\n<-- Response: " + rawResponse.code() + " " + response.getStatus() + " " + response.getResponseText());
                            requestListener.onRequestComplete(response);
                        } catch (Exception ex) {
                            log.exception(ex);
                        }
                    } else {
                        try {
                            JSONObject json = new JSONObject(rawResponse.errorBody().string());
                            MeaningfulError error = null;
                            // Two error body shapes are understood. If a body has both, the
                            // Message/MessageDetail pair wins because it is checked second. When
                            // neither matches, the shared server error is used.
                            if (json.has("message") && json.has("details")) {
                                // Only the first entry of the details array becomes the error
                                // detail.
                                error = new MeaningfulError(json, json.getString("message"), json.getJSONArray("details").get(0).toString());
                            }
                            if (json.has("Message") && json.has("MessageDetail")) {
                                error = new MeaningfulError(json, json.getString("Message"), json.getString("MessageDetail"));
                            }

                            if (error == null) {
                                // CommonErrors.serverError is a shared object, so the listener
                                // receives the same instance on every such failure.
                                error = CommonErrors.serverError;
                            }

                            log.error("--> " + request.request().method() + " " + request.request().url() + "\n<-- Response: " + rawResponse.code() + " " + error.message + " " + error.detail);
                            requestListener.onRequestFailed(error);
                        } catch (Exception ex) {
                            log.exception(ex);
                            requestListener.onRequestFailed(new MeaningfulError(ex));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    MeaningfulError returnedError = throwable != null ? new MeaningfulError(throwable.getLocalizedMessage()) : new MeaningfulError("General Network Error");
                    log.error("--> " + request.request().method() + " " + request.request().url() + "\n<-- FAILED: " + returnedError.getMessage());
                    requestListener.onRequestFailed(returnedError);
                }
            });

        } catch (Exception e) {
            log.exception(e);
            // Any failure while preparing the void request surfaces to the caller as an unchecked
            // exception, not through the listener.
            throw new RuntimeException("Canot build reversal/refund object");
        }
    }

    public void sendReceipt(String sendAddress, Transaction transaction, final RequestListener receiptRequestListener) {
        if (TextUtils.isEmpty(sendAddress)) {
            throw new IllegalArgumentException("Send address must be provided");
        }
        throw new NotImplementedException();
    }

    /*
     * Private Methods
     */
    private static String errorText(Response<?> rawResponse) {
        try {
            return rawResponse.errorBody().string();
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /**
     * Converts a hex EMV value to bytes, Base64-encodes them, then breaks the result into lines of
     * at most 64 characters joined by CRLF. For example, a 130-character Base64 string becomes
     * lines of 64, 64 and 2 characters with two CRLFs between them.
     */
    private static String normalizeEmvStringForPriorityPayments(String emvValue) {
        String wireValue = Base64.encodeBytes(ByteArrayTools.hexToByteArray(emvValue));

        // This manipulates the string so that it's DOS-like (i.e. \r\n at ends, etc.)

        // Step through and put \r\n after each 64th character
        StringBuilder builder = new StringBuilder();
        // The offset moves forward 64 characters per pass, and the check below clamps the final
        // chunk to the end of the string.
        for (int offset = 0; offset < wireValue.length(); ) {
            int startingOffset = offset;
            offset += 64;

            // Safety !
            if (offset > wireValue.length()) offset = wireValue.length();
            builder.append(wireValue.substring(startingOffset, offset));
            builder.append("\r\n");
        }

        // Remove last \r\n
        builder.setLength(builder.length() - 2);

        // Each chunk is followed by CRLF, so the last two characters were trimmed above to leave
        // separators only between lines.
        return builder.toString();
    }

    private JSONObject createTransactionObject(AnyPayTransaction transaction) throws Exception {
        JSONObject object = new JSONObject();

        try {

            // The instance merchant id is the default. A non-empty merchant id on the transaction
            // replaces it for this payment only.
            String merchId = this.merchantId;
            if (!TextUtils.isEmpty(transaction.getMerchantId())) {
                // If there's a transaction level ID, always use it instead
                merchId = transaction.getMerchantId();
            }
            object.put("merchantId", merchId);
            object.put("tenderType", "Card");

            JSONObject meta = new JSONObject();
            // Meta carries the app name and version, plus firmware when a reader reports one. It
            // is nested inside posData further down.
            meta.put("application", SDKManager.getAppName());
            meta.put("version", SDKManager.getAppVersion());

            // Device info is only sent when a card reader is in use
            if (transaction.getCardReader() != null) {
                // Without a card reader, neither the device field nor the firmware entry is sent.
                object.put("device", transaction.getCardReader().getModelDisplayName());
                if (!TextUtils.isEmpty(transaction.getCardReader().firmwareVersion)) {
                    meta.put("firmware", transaction.getCardReader().firmwareVersion); // Description for firmware
                }
            }

            if (transaction.getTransactionType() == TransactionType.AUTHONLY) {
                object.put("authOnly", true);
            }

            // Amount
            String amountStr = "";
            // A refund is sent as a negative amount. The "-" is prefixed to the total's string
            // form, so a total of 10.00 goes out as "-10.00" on the same POST used for sales.
            if (transaction.getTransactionType() == TransactionType.REFUND) {
                amountStr = "-" +  transaction.getTotalAmount().toString();
            } else {
                amountStr = transaction.getTotalAmount().toString();
            }

            // Tax information
            Amount total = null;
            // Sums the non-null tax line amounts. A non-empty tax list always produces a tax
            // field, even if every line's amount is null, in which case it holds zero. An empty
            // list leaves tax out.
            for (TaxLineItem tax : transaction.getTaxes()) {
                if (total == null) total = new Amount(0.0);
                if (tax.getAmount() != null) {
                    total = total.addTo(tax.getAmount());
                }
            }
            if (total != null) {
                object.put("tax", total.toString());
            }

            // Tip information
            if (transaction.getTip() != null && transaction.getTip().amount != null) {
                object.put("tip", transaction.getTip().getAmount().toString());
            }

            object.put("amount", amountStr);

            // The referenced transaction, if any, is sent as the payment token
            String paymentId = TextUtils.isEmpty(transaction.getRefTransactionId())?transaction.getUniqueRef():transaction.getRefTransactionId();

            if (!TextUtils.isEmpty(paymentId)) {
                object.put("paymentToken", paymentId);
            }
            if (!TextUtils.isEmpty(transaction.getReference())) {
                object.put("reference", transaction.getReference());
            }
            JSONObject posData = new JSONObject();
            posData.put("deviceInputCapability", getDeviceInputCapability());
            // A pinCaptureCapability custom field, when present, replaces the instance default;
            // its value is put as given.
            if(transaction.getCustomField("pinCaptureCapability",null)!=null)
                posData.put("pinCaptureCapability", transaction.getCustomField("pinCaptureCapability"));
            else
                posData.put("pinCaptureCapability", getPinCaptureCapability());
            posData.put("cardholderPresence", "Present");
            posData.put("cardPresent", true);

            //support partial approvals
            String partialApprovalSupport = getPartialApprovalSupport();
            // The custom field is cast to String, so a non-String value here throws
            // ClassCastException and the submission fails before sending.
            if(transaction.getCustomField("partialApprovalSupport", null)!=null)
                partialApprovalSupport = (String)transaction.getCustomField("partialApprovalSupport");
            posData.put("partialApprovalSupport", partialApprovalSupport);

            // There's no real optional value in these fields, we always pick the same ones
            posData.put("deviceLocation", "OnPremise");
            posData.put("deviceAttendance", "Attended");
            // panCaptureMethod is added only when fallback is engaged. Otherwise the field is left
            // out.
            if (transaction.isFallbackEngaged()) posData.put("panCaptureMethod", "Fallback");

            posData.put("meta", meta);

            JSONObject cardAccount = new JSONObject();
            // Card data is chosen in a fixed order. A swipe wins when encrypted swipe data exists,
            // then keyed entry when a CVV2 is present, and EMV otherwise. Only one source is ever
            // sent.
            if (transaction.getEncryptedSwipe() != null) {
                // If it's a swipe, the TransactionType doesn't matter
                log.warnIf(TextUtils.isEmpty(transaction.getEncryptedTrack1Data()) && TextUtils.isEmpty(transaction.getEncryptedTrack2Data()), "Attempting to submit a swipe transaction without track data. Probably shouldn't happen.");

                // Each track is sent only if non-empty. Both tracks share the single track KSN.
                if (!TextUtils.isEmpty(transaction.getEncryptedTrack1Data())) {
                    cardAccount.put("track1", transaction.getEncryptedTrack1Data());
                    cardAccount.put("track1Ksn", transaction.getTrackKsn());
                }

                if (!TextUtils.isEmpty(transaction.getEncryptedTrack2Data())) {
                    cardAccount.put("track2", transaction.getEncryptedTrack2Data());
                    cardAccount.put("track2Ksn", transaction.getTrackKsn()); // KSN is the same for both tracks
                }

                cardAccount.put("cardPresentType", "CardPresentSwiped");
            } else if (transaction.getCVV2() != null) {
                // Keyed entry
                log.warnIf(TextUtils.isEmpty(transaction.getCardNumber()), "Attempting to submit a keyed transaction without a card number. Probably shouldn't happen.");

                // Keyed fields are put as returned. Null values make JSONObject.put drop the key
                // instead of sending a null.
                cardAccount.put("number", transaction.getCardNumber());
                cardAccount.put("expiryMonth", transaction.getCardExpiryMonth());
                cardAccount.put("expiryYear", transaction.getCardExpiryYear());
                cardAccount.put("cvv", transaction.getCVV2());
                cardAccount.put("avsZip", transaction.getPostalCode());
                cardAccount.put("avsStreet", transaction.getAddress());
            } else {
                // EMV is expected, and we use the offline payload, if we have one
                String emvPayload;
                // An offline EMV payload is preferred over the online one when both exist.
                if(transaction.getOfflineTransactionEmvPayload() != null)
                    emvPayload = transaction.getOfflineTransactionEmvPayload();
                else emvPayload = transaction.getOnlineTransactionEmvPayload();

                log.warnIf(TextUtils.isEmpty(emvPayload), "Attempting to submit an EMV transaction without an offline or online payload. Probably shouldn't happen.");
                // With no EMV payload, cardAccount stays empty and the payment is sent without it.
                if (!TextUtils.isEmpty(emvPayload)) {
                    EmvPayload taggedValue = new EmvPayload(emvPayload);

                    // Set CVM for later available
                    try {
                        // The CVM is stored on the transaction from the 9f34 tag value. A failure
                        // there is logged and does not stop the submission.
                        transaction.setCardholderVerificationMethod(CardholderVerificationMethod.fromTag9f34(taggedValue.getTagValue("9f34")));
                    } catch (Exception e) {
                        log.exception(e);
                    }

                    // The emvDataKsn comes from tag C0
                    cardAccount.put("emvDataKsn", taggedValue.getTagValue("C0"));

                    // The C2 tag value is hex. It is converted to CRLF-wrapped Base64 before
                    // sending.
                    String strippedValue = normalizeEmvStringForPriorityPayments(taggedValue.getTagValue("C2"));
                    cardAccount.put("emvData", strippedValue);

                    // Even though it's an EMV string, "CardPresentSwiped" is sent
                    cardAccount.put("cardPresentType", "CardPresentSwiped");
                }
            }

            object.put("posData", posData);
            // cardAccount is added only when it holds at least one field, so a payload with no
            // card data has no cardAccount key at all.
            if (cardAccount.length() > 0) {
                object.put("cardAccount", cardAccount);
            }

            if (!TextUtils.isEmpty(transaction.getInvoiceNumber())) {
                object.put("invoiceNumber", transaction.getInvoiceNumber());
            }

            // When passthru is enabled, string custom fields are added to the
            // raw JSON object sent to the server
            if (this.enableJsonPassthru) {
                if (transaction.getCustomFields().size() > 0) {
                    for (Map.Entry<String, Object> entry : transaction.getCustomFields().entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (value instanceof String) {
                            object.put(key, (String)value);
                        }
                    }
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return object;
    }

    @Override
    public HashMap<String, Object> toSecureObject() {
        // Only gatewayUrl, username and provider can appear, each only when non-empty. Password,
        // consumer key, secret and merchant id are never included.
        HashMap<String, Object> result = new HashMap<>();
        if (!TextUtils.isEmpty(this.gatewayUrl)) {
            result.put("gatewayUrl", this.gatewayUrl);
        }
        if (!TextUtils.isEmpty(this.getUsername())) {
            result.put("username", this.getUsername());
        }
        if (!TextUtils.isEmpty(this.provider)) {
            result.put("provider", this.getProvider());
        }
        return result;
    }

    @Override
    public HashMap<String, Object> getMerchantDetails() {
        return null;
    }


    @Override
    public Boolean allowMSRWithoutTrack2() {
        // Always false, so swipes that lack track 2 data are not accepted by this endpoint.
        return false;
    }

}
