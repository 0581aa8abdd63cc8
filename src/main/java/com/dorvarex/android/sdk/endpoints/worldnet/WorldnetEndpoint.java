/*
 * Connects the SDK's Endpoint contract to a payment gateway. It does this through one static
 * AndroidTerminal that every instance shares, plus a small Retrofit client for refunds that only
 * have a local internal ID. authenticateTerminal creates that terminal and asks for its settings;
 * submitTransaction and the listing fetchTransactions authenticate on their own when it is missing
 * and then call themselves again. Most other operations expect an existing terminal. Most gateway
 * calls work the same way: register a listener with the terminal, start the request, and
 * unregister the listener inside whichever callback fires first. Replies are turned into
 * WorldnetGatewayResponse or WorldnetError for the caller's listener.
 */
package com.dorvarex.android.sdk.endpoints.worldnet;

import android.text.TextUtils;
import android.util.Patterns;

import com.dorvarex.android.sdk.AuthenticationListener;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.NotSupportedException;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.RequestListenerExtended;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.TaskWithReturnValueListener;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.devices.CardReaderController;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDevice;
import com.dorvarex.android.sdk.devices.bbpos.BBPosDeviceHelper;
import com.dorvarex.android.sdk.endpoints.AnyPayReferenceTransaction;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.worldnet.models.Account;
import com.dorvarex.android.sdk.endpoints.worldnet.models.FetchTransactionResponse;
import com.dorvarex.android.sdk.endpoints.worldnet.models.RefRefundRequest;
import com.dorvarex.android.sdk.endpoints.worldnet.models.SaleRequest;
import com.dorvarex.android.sdk.endpoints.worldnet.models.TerminalSettingsRequest;
import com.dorvarex.android.sdk.endpoints.worldnet.models.TerminalType;
import com.dorvarex.android.sdk.endpoints.worldnet.models.UnrefRefundRequest;
import com.dorvarex.android.sdk.endpoints.worldnet.models.UpdateTransactionRequest;
import com.dorvarex.android.sdk.endpoints.worldnet.models.WorldnetResponse;
import com.dorvarex.android.sdk.endpoints.worldnet.models.WorldnetResponseTypeAdapterFactory;
import com.dorvarex.android.sdk.endpoints.worldnet.models.WorldnetTerminalSettings;
import com.dorvarex.android.sdk.hacks.RetrofitNullOnEmptyConverterFactory;
import com.dorvarex.android.sdk.logging.HTTPSession;
import com.dorvarex.android.sdk.logging.LoggingInterceptor;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.AccountType;
import com.dorvarex.android.sdk.models.BatchStatus;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.DrawPoint;
import com.dorvarex.android.sdk.models.EmvTransactionMode;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.PaymentMethod;
import com.dorvarex.android.sdk.models.Signature;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransmissionStatus;
import com.dorvarex.android.sdk.transactions.EmvTransaction;
import com.dorvarex.android.sdk.transactions.KeyedTransaction;
import com.dorvarex.android.sdk.transactions.SwipeTransaction;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.CreditCardFactory;
import com.dorvarex.android.sdk.util.DateUtils;
import com.dorvarex.android.sdk.util.GraphicTools;
import com.dorvarex.android.sdk.util.InternetConnectivity;
import com.bbpos.bbdevice.BBDeviceController;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvevo.core.CoreCustomField;
import com.elvevo.core.CoreMerchantDetails;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreSaleEmv;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSaleTrack;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.CoreTip;
import com.elvevo.core.CoreTransactionFilter;
import com.elvevo.core.CoreTransactionSummary;
import com.elvevo.core.CoreTransactions;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.CoreUpdate;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.admin.AndroidTerminal;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.CoreTransactionState;
import com.elvevo.core.common.enums.DebitAccountType;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.TipType;
import com.elvevo.core.common.enums.TransactionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Implementation of {@link Endpoint} for submitting {@link Transaction}s to CorePay cloud
 *
 */
public class WorldnetEndpoint implements Endpoint {
    /**
     * Static, so every instance sees one value; it is read through getLastServerMessage.
     */
    protected static String lastServerMessage;

    public static String getLastServerMessage() {
        return lastServerMessage;
    }

    /**
     * Shared by every instance and by the static helpers below. A null value means no
     * authentication has started or the last one failed; authenticateTerminal sets it and its
     * settings error handler clears it.
     */
    protected transient static AndroidTerminal terminal;

    /**
     * Static and transient; getLog rebuilds it if it is ever null.
     */
    private static transient LogStream log = LogStream.withContext("WorldnetEndpoint").withType("endpoint");

    /**
     * Sends each recorded HTTP session to the endpoint log. shouldDiscardRequestBody returns true
     * for every URL and method, so only request metadata and the BODY-level response detail are
     * kept.
     */
    private static LoggingInterceptor logging =
            new LoggingInterceptor(new LoggingInterceptor.Logger() {
                @Override
                public void log(HTTPSession session) {
                    log.recordHttpSession(session);
                }
                @Override
                public boolean shouldDiscardRequestBody(HttpUrl url, String method) {
                    // Request bodies carry terminal credentials and card data.
                    return true;
                }
            }).setLevel(LoggingInterceptor.Level.BODY);

    /**
     * One builder shared by the whole class, with the logging interceptor added once at class
     * load. createWebService sets the timeouts on this same builder and builds a new client from
     * it on each call.
     */
    private static OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder()
                    .addInterceptor(logging);

    /**
     * Lenient base Gson. It is handed to each WorldnetResponseTypeAdapterFactory that
     * createWebService registers, so nested parsing uses these settings.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * Returns a new formatter on each call, so callers never share one SimpleDateFormat instance.
     * The pattern comes from serverDateFormat when it is set and from the built-in default when it
     * is null. Locale.US keeps digits and separators the same whatever the device locale is.
     */
    public SimpleDateFormat getServerDateFormat() {
        SimpleDateFormat retVal = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.US);
        if(serverDateFormat != null) {
            retVal = new SimpleDateFormat(serverDateFormat, Locale.US);
        }
        return retVal;
    }

    public String getWorldnetTerminalID() {
        return worldnetTerminalID;
    }

    public void setWorldnetTerminalID(String worldnetTerminalID) {
        this.worldnetTerminalID = worldnetTerminalID;
    }

    public String getWorldnetSecret() {
        return worldnetSecret;
    }

    /**
     * Used only by authenticateTerminal. When both this and the integration ID are non-empty, the
     * API key wins.
     */
    public void setApiKey(String apiKeyIn) {
        apiKey = apiKeyIn;
    }
    /**
     * Used by authenticateTerminal only when no API key is set. It is then passed to the
     * terminal's setApiKey as well.
     */
    public void setIntegrationId(String integrationIdIn) {
        integrationId = integrationIdIn;
    }
    public void setWorldnetSecret(String worldnetSecret) {
        this.worldnetSecret = worldnetSecret;
    }

    protected String worldnetTerminalID;
    protected String worldnetSecret;
    protected String apiKey;
    protected String integrationId;
    /**
     * Returned unchanged by getFlavor.
     */
    protected String flavor = "Prod";
    protected Boolean debug = false;
    /**
     * Read by getServerDateFormat. Setting it to null makes that method fall back to the same
     * default pattern.
     */
    protected String serverDateFormat = "dd-MM-yyyy HH:mm:ss:SSS";
    /**
     * Returned by getUrl. createWebService uses it as the Retrofit base URL, and
     * authenticateTerminal copies it into a new terminal.
     */
    protected String gatewayUrl = "https://payments.gateway.example/merchant";
    /**
     * Returned by getProvider and written into toSecureObject.
     */
    protected String provider = "worldnet";

    protected boolean enableJsonPassthru = false;

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    /**
     * Reads the library's singleton AndroidTerminal, not the static terminal field, and returns
     * "n/a" when there is no singleton. getSdkVersion below uses the field and returns an empty
     * string instead.
     */
    public static String getCorePayVersion()  {
        if(AndroidTerminal.getInstance() != null) {
            return AndroidTerminal.getInstance().getSdkVersion();
        } else {
            return "n/a";
        }
    }

    @Override
    public String getProvider() {
        return provider;
    }

    /**
     * Retrofit interface whose relative paths are resolved against the base URL built in
     * createWebService. The only methods called in this class are getTerminalAPIKey and
     * refRefundTransaction.
     */
    private interface ApiEndpoint {
        @POST("terminal/payment/sale")
        Call<WorldnetResponse> saleTransaction(@HeaderMap Map<String,String> headers, @Body SaleRequest jsonContent);

        @POST("terminal/payment/refund")
        Call<WorldnetResponse> refRefundTransaction(@HeaderMap Map<String,String> headers, @Body RefRefundRequest refRefundRequest);

        @POST("terminal/payment/refund")
        Call<WorldnetResponse> unrefRefundTransaction(@HeaderMap Map<String,String> headers, @Body UnrefRefundRequest jsonContent);

        @POST("terminal/settings/get")
        Call<WorldnetTerminalSettings> getTerminalSettings(@HeaderMap Map<String,String> headers, @Body TerminalSettingsRequest jsonContent);

        /**
         * The body is declared as a plain String; getTerminalAPIKey parses it as JSON itself.
         */
        @GET("terminal/security/temporaryKey/{id}")
        Call<String> getTerminalAPIKey(@HeaderMap Map<String,String> headers, @Path(value="id") String terminalId);

        @GET("terminal/reporting/list/{terminalId}")
        Call<FetchTransactionResponse> fetchTransactions(@HeaderMap Map<String,String> headers, @Path(value="terminalId") String terminalId, @QueryMap Map<String,String> options);

        @POST("terminal/payment/updateTransaction")
        Call<WorldnetResponse> updateTransaction(@HeaderMap Map<String,String> headers, @Body UpdateTransactionRequest jsonContent);
    }

    /**
     * Builds a new Retrofit service on each call, so a changed gateway URL takes effect on the
     * next request. The converter order matters: the null-on-empty factory comes before Gson, so
     * an empty body becomes null before Gson sees it. The custom Gson registers a
     * WorldnetResponseTypeAdapterFactory, built around the lenient base Gson, for each of three
     * response types.
     */
    public <S> S createWebService(Class<S> serviceClass) {

        // RetrofitNullOnEmptyConverterFactory lets empty response bodies be converted to null.
        Gson gson_temp = new GsonBuilder()
                .registerTypeAdapter(WorldnetGatewayResponse.class, new WorldnetResponseTypeAdapterFactory(gson))
                .registerTypeAdapter(WorldnetTerminalSettings.class, new WorldnetResponseTypeAdapterFactory(gson))
                .registerTypeAdapter(FetchTransactionResponse.class, new WorldnetResponseTypeAdapterFactory(gson)).create();

        // Retrofit rejects a base URL without a trailing slash, so one is added when missing. For
        // example, a base ending in "/merchant" becomes "/merchant/", and "terminal/payment/sale"
        // then resolves beneath it instead of replacing the last segment.
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(getUrl().charAt(getUrl().length() -1) == '/' ? getUrl() : getUrl() + "/")
                        .addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create(gson_temp));

        // Sets 60-second read and write timeouts on the shared builder, then builds the client the
        // Retrofit instance will use.
        OkHttpClient client =
                httpClient.readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        Retrofit retrofit =
                builder.client(client)
                        .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Returns a new map on each call, so a caller can add headers without affecting other
     * requests. Every request declares JSON for both its body and the response it accepts.
     */
    protected Map<String, String> createHeaders() {
        Map<String, String> headers =
                new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Asks for a temporary key for worldnetTerminalID. A 2xx reply with a JSON "key" field yields
     * that string. A non-2xx reply or a body that does not parse completes with null rather than
     * failing. Only transport failures reach onRequestFailed, carrying the throwable's message or
     * a generic network text.
     */
    private void getTerminalAPIKey(final RequestListener<String> apiTokenListener) {
        Call<String> temporaryKey =
                createWebService(ApiEndpoint.class).getTerminalAPIKey(
                        createHeaders(),
                        worldnetTerminalID);

        temporaryKey.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonResponse =
                                new JSONObject(response.body());

                        String temporaryKey =
                                jsonResponse.getString("key");

                        apiTokenListener.onRequestComplete(temporaryKey);
                    } catch(Exception ex) {
                        apiTokenListener.onRequestComplete(null);
                    }
                } else {
                    apiTokenListener.onRequestComplete(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Retrofit normally supplies a throwable here; the else branch still produces a
                // usable error message if it does not.
                if(t != null) {
                    MeaningfulError meaningfulError =
                            new MeaningfulError(t.getLocalizedMessage());

                    apiTokenListener.onRequestFailed(meaningfulError);
                } else {
                    MeaningfulError meaningfulError =
                            new MeaningfulError("General Network Error");

                    apiTokenListener.onRequestFailed(meaningfulError);
                }
            }
        });
    }

    /**
     * Returns an empty string until a terminal exists, for example before authentication or after
     * a failed one.
     */
    public static String getSdkVersion() {
        if(terminal != null) {
            return terminal.getSdkVersion();
        } else {
            return "";
        }
    }

    @Override
    public String getUrl() {
        return this.gatewayUrl;
    }

    /**
     * Also updates the library's singleton terminal when one exists. A terminal created later gets
     * its URL from getUrl inside authenticateTerminal.
     */
    @Override
    public void setUrl(String url) {
        this.gatewayUrl = url;
        if(AndroidTerminal.getInstance() != null) {
            AndroidTerminal.getInstance().setUrl(url);
        }
    }

    @Override
    public String getFlavor() {
        return this.flavor;
    }

    /**
     * Compares the terminal's URL, ignoring case, with the gatewayLiveUrl string resource; a null
     * URL counts as not production. It reads the static terminal directly, so it must be called
     * after authentication has started.
     */
    public boolean isPointingToProduction() {
        boolean isProduction = false;
        if(terminal.getUrl() != null) {
            isProduction = terminal.getUrl().equalsIgnoreCase(SDKManager.getAppResources().getString(R.string.gatewayLiveUrl));
        }
        return(isProduction);
    }

    public AndroidTerminal getCorePayAndroidTerminalObject() {
        return(terminal);
    }

    @Override
    public void submitTransaction(final Transaction transaction, final RequestListener<GatewayResponse> requestListener) {
        // check for network connectivity
        if(!InternetConnectivity.hasConnectivity()) {
            // When the device is offline and the networkCheckEnabled setting (default true) is on,
            // the transaction fails at once. It is marked UNSENT and FAILED, and the error is
            // flagged as a timeout or network error so callers can tell it apart from a gateway
            // decline. With the setting off, the request is attempted anyway.
            if (Terminal.gacBool("networkCheckEnabled", true)) {
                getLog().verbose("Network not available.  Cannot go online.");
                transaction.setTransmissionStatus(TransmissionStatus.UNSENT);
                ((AnyPayTransaction) transaction).setStatus(TransactionStatus.FAILED);
                ((AnyPayTransaction) transaction).setCurrentStatus(TransactionStatus.FAILED);
                transaction.setResponseText(SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK));
                WorldnetError worldnetError = new WorldnetError(CoreDeviceError.NETWORK_NOT_AVAILABLE);
                worldnetError.setTimeoutOrNetworkError(true);
                requestListener.onRequestFailed(worldnetError);
                return;
            }
        }

        // Authenticates on demand. Missing credentials throw straight to the caller. Otherwise,
        // once authentication completes, this method runs again from the start, including the
        // connectivity check, and finds the terminal set.
        if(terminal == null) {
            if (TextUtils.isEmpty(this.worldnetTerminalID) || TextUtils.isEmpty(this.worldnetSecret)) {
                throw new IllegalStateException("Terminal creds null.  Does terminal have worldnet creds?");
            } else {
                authenticateTerminal(this.worldnetTerminalID, this.worldnetSecret, new AuthenticationListener() {
                    @Override
                    public void onAuthenticationComplete() {
                        submitTransaction(transaction, requestListener);
                    }

                    @Override
                    public void onAuthenticationFailed(MeaningfulError meaningfulError) {
                        requestListener.onRequestFailed(meaningfulError);
                    }
                });
            }
        } else {

            // The gateway order ID is set to the local internal ID. convertFromWorldnetTransaction
            // copies the order ID back into the internal ID, so fetched records match local ones.
            transaction.setOrderId(transaction.getInternalId());

            // Wraps the caller's listener so the transaction's state is updated and persisted
            // before the caller is notified. Declines arrive here as a completed response with
            // isApproved false, not as a failure.
            RequestListener<GatewayResponse> internalListener =
                    new RequestListener<GatewayResponse>() {
                        @Override
                        public void onRequestComplete(GatewayResponse response) {
                            transaction.setTransmissionStatus(TransmissionStatus.COMPLETED);
                            transaction.applyGatewayResponse(response);
                            transaction.persist();

                            if(!response.isApproved()) {
                                getLog().errorWithParams("Tx not approved", "error", response.toSecureObject(), "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue());
                            }
                            requestListener.onRequestComplete(response);
                        }
                        @Override
                        public void onRequestFailed(MeaningfulError meaningfulError) {
                            // A WorldnetError that is not a timeout or network error means the
                            // gateway answered, so transmission counts as COMPLETED. Timeout and
                            // network errors leave the transmission status as it was set around
                            // dispatch.
                            if(meaningfulError instanceof WorldnetError == true) {
                                if(!WorldnetUtilities.isTimeoutOrNetworkError((CoreError) ((WorldnetError)meaningfulError).src)) {
                                    transaction.setTransmissionStatus(TransmissionStatus.COMPLETED);
                                }
                            }
                            if(meaningfulError != null) {
                                getLog().errorWithParams( "Tx not approved", "error", meaningfulError.toString(), "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue());
                            }
                            // Combines the error message and detail. A message "Declined" with
                            // detail "Card expired" gives "Declined - Card expired". Detail alone
                            // gives the detail, and neither gives a null response text.
                            String responseText = null;
                            if(!TextUtils.isEmpty(meaningfulError.message)) {
                                responseText = meaningfulError.message;
                            }
                            if(!TextUtils.isEmpty(meaningfulError.detail)) {
                                if(!TextUtils.isEmpty(responseText)) {
                                    responseText += " - " + meaningfulError.detail;
                                } else {
                                    responseText = meaningfulError.detail;
                                }
                            }
                            transaction.setResponseText(responseText);
                            ((AnyPayTransaction)transaction).setCurrentStatus(TransactionStatus.FAILED);
                            ((AnyPayTransaction)transaction).setStatus(TransactionStatus.FAILED);
                            transaction.persist();
                            requestListener.onRequestFailed(meaningfulError);
                        }
                    };

            // SENDING is set before dispatch and SENT once the dispatch call returns. Reply
            // handlers that fire later then set COMPLETED through internalListener.
            transaction.setTransmissionStatus(TransmissionStatus.SENDING);

            switch (transaction.getTransactionType()) {
                case SALE:
                    submitSaleRequest(transaction, internalListener);
                    break;
                case REFUND:
                    submitRefundRequest(transaction, internalListener);
                    break;
                // Both types are cast to EmvTransaction, so the transaction passed in must be one.
                // The reversal branch also casts to AnyPayReferenceTransaction.
                case REVERSEAUTH:
                case VOID:
                    EmvTransaction emvTransaction =
                            (EmvTransaction)transaction;

                    if(emvTransaction.getGatewayResponse() == null) {
                        // If the transaction never made it through to the gateway, we can just send up a refund.
                        submitRefundRequest(transaction, internalListener);
                    } else {
                        submitReversalRequest((AnyPayReferenceTransaction)transaction, internalListener);
                    }
                    break;
                // Unsupported types are reported straight to the caller's listener without going
                // through internalListener, so no status is persisted here; the code then still
                // continues to the SENT assignment below.
                default:
                    requestListener.onRequestFailed(CommonErrors.transactionTypeNotSupported);
            }

            transaction.setTransmissionStatus(TransmissionStatus.SENT);
        }
    }

    /**
     * Process sale request
     */
    protected void submitSaleRequest(final Transaction transaction, RequestListener<GatewayResponse> requestListener) {
        // Picks the sale form by what the transaction carries. An encrypted swipe means a track
        // sale; otherwise a non-empty CVV2 means a keyed sale; otherwise it is an EMV sale. The
        // casts require the transaction to be a SwipeTransaction, a KeyedTransaction and an
        // AnyPayTransaction.
        getLog().trace();

        // A null listener is only warned about. The success callbacks below check for null before
        // forwarding.
        if(requestListener == null) {
            getLog().warnIf(true, "requestListener is null and probably shouldn't be.");
        }
        if(terminal == null) {
            throw new IllegalStateException("Terminal must be authenticated first.");
        }

        if(((SwipeTransaction)transaction).getEncryptedSwipe() != null) {
            submitSwipedSaleRequest((AnyPayTransaction) transaction, requestListener);
        } else if(!TextUtils.isEmpty(((KeyedTransaction)transaction).getCVV2())) {
            submitKeyedSaleRequest((AnyPayTransaction) transaction, requestListener);
        } else {
            submitEmvSaleRequest((AnyPayTransaction) transaction, requestListener);
        }
    }

    //region Assist methods for sending sale requests
    private void submitSwipedSaleRequest(AnyPayTransaction transaction, final RequestListener<GatewayResponse> requestListener) {
        // Builds the request from the decimal total and the transaction ID.
        CoreSaleTrack saleTrack =
                new CoreSaleTrack(transaction.getTotalAmount().toDecimal(), transaction.getId());

        saleTrack.setDateTime(DateUtils.getDateInISODateFormat(transaction.getTransactionTime()));
        saleTrack.setKsn(transaction.getTrackKsn());

        // The fallback flag is sent only when the transaction has fallback engaged; otherwise the
        // request object's default is left as it is.
        if(transaction.isFallbackEngaged()) {
            saleTrack.setFallback(true);
        }

        saleTrack.setEncryptedTrackData(transaction.getTrackEncoding());
        saleTrack.setCardHolderName(transaction.getCardholderName());
        // Card type is sent as its string form, or null when it is unknown.
        saleTrack.setCardType(transaction.getCardType() != null ? transaction.getCardType().toString() : null);
        saleTrack.setTransactionType(TransactionType.SALE);

        // The device type is sent only for BBPOS readers, mapped from the reader's class.
        if(transaction.getCardReader() instanceof BBPOSDevice) {
            saleTrack.setDeviceType(WorldnetUtilities.getCardReaderType(transaction.getCardReader().getClass()));
        }

        // Debit account type is sent only for DEBIT payments with a specific account. CHECKING
        // maps to CHECKING and any other specific type to SAVINGS. For example, DEBIT with SAVINGS
        // sends SAVINGS, and DEBIT with UNSPECIFIED sends nothing.
        if(transaction.getPaymentMethod() == PaymentMethod.DEBIT && transaction.getAccountType() != AccountType.UNSPECIFIED && transaction.getAccountType() != AccountType.OTHER) {
            saleTrack.setDebitAccountType(transaction.getAccountType() == AccountType.CHECKING ? DebitAccountType.CHECKING : DebitAccountType.SAVINGS);
        }
        // PIN block data and its KSN are attached only when non-empty, so payments without a PIN
        // omit them.
        if (!TextUtils.isEmpty(transaction.getEPB())) {
            saleTrack.setEncryptedPinBlock(transaction.getEPB());
        }
        if (!TextUtils.isEmpty(transaction.getEPBKsn())) {
            saleTrack.setPinBlockKsn(transaction.getEPBKsn());
        }
        // UserRef1 and UserRef2 custom fields are forwarded only when non-empty. The list is
        // attached only if at least one is present, so a sale with neither sends no custom-field
        // list.
        String userRef1 = (String) transaction.getCustomField("UserRef1", null);
        String userRef2 = (String) transaction.getCustomField("UserRef2", null);
        List<CoreCustomField> customFields = new ArrayList<>();
        if(!TextUtils.isEmpty(userRef1)) {
            customFields.add( new CoreCustomField("UserRef1", userRef1));
        }
        if(!TextUtils.isEmpty(userRef2)) {
            customFields.add(new CoreCustomField("UserRef2", userRef2));
        }
        if(customFields.size() > 0) {
            saleTrack.setCustomFields(customFields);
        }

        // The listener is registered before the sale is sent, so the reply cannot arrive
        // unobserved. Each callback unregisters it first; otherwise it would stay attached to the
        // shared terminal and receive later sales' replies for this request's listener.
        terminal.registerCoreAPISaleListener(new WorldnetCoreApiListenerBase("Sale") {
            @Override
            public void onSaleResponse(CoreSaleResponse response){
                getLog().trace();

                terminal.unRegisterCoreAPISaleListener(this);

                // The raw sale response is wrapped so callers get the SDK's GatewayResponse type.
                GatewayResponse gatewayResponse = new WorldnetGatewayResponse(response);

                if(requestListener != null) {
                    requestListener.onRequestComplete(gatewayResponse);
                }
            }

            @Override
            public void onError(CoreError e, String errorMessage) {
                getLog().trace();
                terminal.unRegisterCoreAPISaleListener(this);
                requestListener.onRequestFailed(new WorldnetError(e, errorMessage));
            }
        });

        // Starts the request; the result arrives only through the listener registered above.
        terminal.sendSaleOnline(saleTrack);
    }

    /**
     * Keyed sale with the same listener lifecycle as the swipe path. Card number, CVV, AVS
     * address, postal code, name, type and expiry are copied from the transaction.
     */
    private void submitKeyedSaleRequest(AnyPayTransaction transaction, final RequestListener<GatewayResponse> requestListener) {
        getLog().trace();
        CoreSaleKeyed keyEntry =
                new CoreSaleKeyed(transaction.getTotalAmount().toDecimal(), transaction.getId());

        keyEntry.setDateTime(DateUtils.getDateInISODateFormat(transaction.getTransactionTime()));
        keyEntry.setAvsAddress1(transaction.getAddress());
        keyEntry.setAvsPostCode(transaction.getPostalCode());
        keyEntry.setCardCvv(transaction.getCVV2());
        keyEntry.setCardNumber(transaction.getCardNumber());
        keyEntry.setCardHolderName(transaction.getCardholderName());
        keyEntry.setCardType(transaction.getCardType());
        keyEntry.setExpiryDate(transaction.getCardExpiryMonth() + transaction.getCardExpiryYear());

        String userRef1 = (String) transaction.getCustomField("UserRef1", null);
        String userRef2 = (String) transaction.getCustomField("UserRef2", null);
        List<CoreCustomField> customFields = new ArrayList<>();
        if(!TextUtils.isEmpty(userRef1)) {
            customFields.add( new CoreCustomField("UserRef1", userRef1));
        }
        if(!TextUtils.isEmpty(userRef2)) {
            customFields.add(new CoreCustomField("UserRef2", userRef2));
        }
        if(customFields.size() > 0) {
            keyEntry.setCustomFields(customFields);
        }

        terminal.registerCoreAPISaleListener(new WorldnetCoreApiListenerBase("Sale") {
            @Override
            public void onSaleResponse(CoreSaleResponse response){
                getLog().trace();
                terminal.unRegisterCoreAPISaleListener(this);

                GatewayResponse gatewayResponse = new WorldnetGatewayResponse(response);
                if(requestListener != null) {
                    requestListener.onRequestComplete(gatewayResponse);
                }
            }

            @Override
            public void onError(CoreError e, String errorMessage) {
                getLog().trace();
                terminal.unRegisterCoreAPISaleListener(this);
                requestListener.onRequestFailed(new WorldnetError(e, errorMessage));
            }
        });
        terminal.sendSaleOnline(keyEntry);
    }

    /**
     * EMV sale. The chip payload is scanned for tags that set request fields, missing default tags
     * are added, and the edited TLV string is sent together with those fields.
     */
    private void submitEmvSaleRequest(AnyPayTransaction anyPayTransaction, final RequestListener<GatewayResponse> requestListener) {
        getLog().trace();
        CoreSaleEmv coreSaleEmv =
                new CoreSaleEmv(anyPayTransaction.getTotalAmount().toDecimal(), anyPayTransaction.getId());

        coreSaleEmv.setDateTime(DateUtils.getDateInISODateFormat(anyPayTransaction.getTransactionTime()));

        if(anyPayTransaction.getCardReader() instanceof BBPOSDevice) {
            coreSaleEmv.setDeviceType(WorldnetUtilities.getCardReaderType(anyPayTransaction.getCardReader().getClass()));
        }

        if(anyPayTransaction.getPaymentMethod() == PaymentMethod.DEBIT && anyPayTransaction.getAccountType() != AccountType.UNSPECIFIED && anyPayTransaction.getAccountType() != AccountType.OTHER) {
            coreSaleEmv.setDebitAccountType(anyPayTransaction.getAccountType() == AccountType.CHECKING ? DebitAccountType.CHECKING : DebitAccountType.SAVINGS);
        }

        // Online-mode transactions send the online EMV payload; every other mode sends the offline
        // one.
        String tlvData = null;
        if(anyPayTransaction.getEmvTransactionMode() == EmvTransactionMode.ONLINE) {
            tlvData = anyPayTransaction.getOnlineTransactionEmvPayload();
        } else {
            tlvData = anyPayTransaction.getOfflineTransactionEmvPayload();
        }

        // The decoded tag-to-value table is only read here. Appends go into the tlvData string, so
        // later containsKey checks see only the original payload. Key matching is case-sensitive,
        // so only the spellings listed below are recognised.
        Hashtable<String, String> tlvDecodeData = BBDeviceController.decodeTlv(tlvData);
        for(Map.Entry<String, String> entry : tlvDecodeData.entrySet()) {
            switch(entry.getKey()) {
                case "9f39":
                // A value of "07" marks the sale as a tap, and "91" sets the contactless MSR flag.
                // Any other value changes nothing.
                case "9F39": {
                    if(entry.getValue().equalsIgnoreCase("07")) {
                        coreSaleEmv.setTransactionInputMethod(CoreTransactionInputMethod.TAP);
                    } else if(entry.getValue().equalsIgnoreCase("91")) {
                        coreSaleEmv.setContactlessMsr(true);
                    }
                    break;
                }
                case "onlineMessageKsn": {
                    coreSaleEmv.setKsn(entry.getValue());
                    break;
                }
                // This updates the transaction itself, not the request, so the local record gets
                // the verification method from the chip.
                case "9f34": {
                    anyPayTransaction.setCardholderVerificationMethod(CardholderVerificationMethod.fromTag9f34(entry.getValue()));
                    break;
                }
                // Card type from the value as a BIN, using CreditCardFactory.
                case "C4": {
                    coreSaleEmv.setCardType(CreditCardFactory.getCardTypeFromBin(entry.getValue()));
                    break;
                }
                // Card type from the AID. The same value is also appended under tag 9f06.
                case "4f": {
                    coreSaleEmv.setCardType(com.elvevo.core.CoreUtil.cardTypeBasedOnAid(entry.getValue()));
                    tlvData = BBPosDeviceHelper.appendTLV(tlvData, "9f06", entry.getValue());
                    break;
                }
            }
        }

        // When the connected reader has a PIN KSN, its first 14 characters are appended under
        // DF78. A PIN KSN shorter than 14 characters makes substring throw
        // StringIndexOutOfBoundsException.
        if(CardReaderController.getConnectedReader() != null && CardReaderController.getConnectedReader().pinKsn != null) {
            tlvData = BBPosDeviceHelper.appendTLV(tlvData, "DF78", CardReaderController.getConnectedReader().pinKsn.substring(0, 14));
        }

        // Defaults are appended only when the original payload lacks these exact uppercase keys:
        // 9F42 gets "0840" and 5F20 gets an empty value.
        if(!tlvDecodeData.containsKey("9F42")) {
            tlvData = BBPosDeviceHelper.appendTLV(tlvData, "9F42", "0840");
        }

        if(!tlvDecodeData.containsKey("5F20")) {
            tlvData = BBPosDeviceHelper.appendTLV(tlvData, "5F20", "");
        }

        // For tap entry, DF79 carries the hex of the brand-based version for the card type chosen
        // in the loop above, so tag order there can affect it. Every other entry mode sends the
        // hex of "3.0". Both are uppercased.
        if(anyPayTransaction.getEntryMode() == CardInterface.TAP) {
            coreSaleEmv.setTransactionInputMethod(CoreTransactionInputMethod.TAP);
            tlvData = BBPosDeviceHelper.appendTLV(tlvData, "DF79", CoreUtil.convertAsciiToHex(CoreUtil.getVersionBasedOnBrand(coreSaleEmv.getCardType())).toUpperCase());
        } else {
            tlvData = BBPosDeviceHelper.appendTLV(tlvData, "DF79", CoreUtil.convertAsciiToHex("3.0").toUpperCase());
        }
        // The edited TLV string replaces whatever payload the request had, so all the appends
        // above go out with the sale.
        coreSaleEmv.setTlvString(tlvData);
        String userRef1 = (String) anyPayTransaction.getCustomField("UserRef1", null);
        String userRef2 = (String) anyPayTransaction.getCustomField("UserRef2", null);
        List<CoreCustomField> customFields = new ArrayList<>();
        if(!TextUtils.isEmpty(userRef1)) {
            customFields.add( new CoreCustomField("UserRef1", userRef1));
        }
        if(!TextUtils.isEmpty(userRef2)) {
            customFields.add(new CoreCustomField("UserRef2", userRef2));
        }
        if(customFields.size() > 0) {
            coreSaleEmv.setCustomFields(customFields);
        }

        terminal.registerCoreAPISaleListener(new WorldnetCoreApiListenerBase("Sale") {
            @Override
            public void onSaleResponse(CoreSaleResponse response){
                getLog().trace(response);
                terminal.unRegisterCoreAPISaleListener(this);

                GatewayResponse gatewayResponse = new WorldnetGatewayResponse(response);
                if(requestListener != null) {
                    requestListener.onRequestComplete(gatewayResponse);
                }
            }

            @Override
            public void onError(CoreError e, String errorMessage) {
                getLog().trace();
                terminal.unRegisterCoreAPISaleListener(this);
                requestListener.onRequestFailed(new WorldnetError(e, errorMessage));
            }
        });
        terminal.sendSaleOnline(coreSaleEmv);
    }
    //endregion

    /**
     * Process refund request
     */
    protected void submitRefundRequest(Transaction transaction, final RequestListener<GatewayResponse> gatewayResponseListener) {
        // Decides between a referenced and an unreferenced refund. A reference transaction goes to
        // the referenced path when it has a reference transaction ID, a unique ref, or both an
        // internal ID and a time; otherwise it takes the unreferenced path. A keyed transaction
        // that is not a reference is unreferenced, and anything else throws.
        if(terminal == null) {
            throw new IllegalStateException("Terminal must be authenticated first.");
        }

        if(transaction instanceof AnyPayReferenceTransaction == true) {
            AnyPayReferenceTransaction refTx = (AnyPayReferenceTransaction) transaction;
            if (!TextUtils.isEmpty(refTx.getRefTransactionId()) || !TextUtils.isEmpty(refTx.getUniqueRef()) || (!TextUtils.isEmpty(refTx.getRefTransactionInternalId()) && refTx.getRefTransactionTime() != null)) {
                submitReferencedRefundRequest(refTx, gatewayResponseListener);
            } else {
                submitUnreferencedRefundRequest((AnyPayTransaction)transaction, gatewayResponseListener);
            }
        } else if(transaction instanceof KeyedTransaction == true) {
            // Unreferenced refund.
            submitUnreferencedRefundRequest((AnyPayTransaction)transaction, gatewayResponseListener);
        } else {
            throw new NotSupportedException("Card-present unreferenced refunds are not supported by Worldnet endpoint.");
        }
    }

    //region Assist methods for sending refund requests
    private void submitReferencedRefundRequest(AnyPayReferenceTransaction transaction, final RequestListener<GatewayResponse> requestListener) {
        // Referenced refund for the decimal total.
        CoreRefund coreRefund =
                new CoreRefund(transaction.getTotalAmount().toDecimal());

        // Prefers the reference transaction ID and falls back to the unique ref.
        String uniqueRef = TextUtils.isEmpty(transaction.getRefTransactionId()) ? transaction.getUniqueRef() : transaction.getRefTransactionId();
        // With no gateway reference but a local internal ID, the refund goes over the REST API,
        // using an account built from the stored terminal ID and secret. A 2xx body is passed on
        // as the response. A non-2xx reply or a transport failure gives a generic "Error". An
        // exception while building or queuing the call is only logged, and the listener gets no
        // callback.
        if(TextUtils.isEmpty(uniqueRef) && !TextUtils.isEmpty(transaction.getRefTransactionInternalId())) {
            RefRefundRequest refRefundRequest = new RefRefundRequest(new Account(worldnetTerminalID, TerminalType.CHP, worldnetSecret), transaction);
            try {
                createWebService(ApiEndpoint.class).refRefundTransaction(createHeaders(), refRefundRequest).enqueue(new Callback<WorldnetResponse>() {
                    @Override
                    public void onResponse(Call<WorldnetResponse> call, Response<WorldnetResponse> response) {
                        if (response.isSuccessful()) {
                            if(requestListener != null) {
                                requestListener.onRequestComplete(response.body());
                            }
                        } else {
                            requestListener.onRequestFailed(new MeaningfulError("Error"));
                        }
                    }

                    @Override
                    public void onFailure(Call<WorldnetResponse> call, Throwable t) {
                        requestListener.onRequestFailed(new MeaningfulError("Error"));
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Otherwise the refund goes through the terminal, keyed by the gateway reference. The
            // reason is the transaction notes, or "not provided" when they are empty.
            coreRefund.setUniqueRef(uniqueRef);
            getLog().warnIf(uniqueRef == null, "Reference Id must not be null for CoreRefund");
            coreRefund.setReason(TextUtils.isEmpty(transaction.getNotes()) ? "not provided" : transaction.getNotes());
            // Same lifecycle as the sale listeners: unregister first, then forward the wrapped
            // response or error.
            terminal.registerCoreAPIRefundListener(new WorldnetCoreApiListenerBase("Refund") {
                @Override
                public void onRefundResponse(CoreResponse response) {
                    getLog().trace();
                    terminal.unRegisterCoreAPIRefundListener(this);
                    GatewayResponse refundResponse = new WorldnetGatewayResponse(response);
                    if(requestListener != null) {
                        requestListener.onRequestComplete(refundResponse);
                    }
                }

                @Override
                public void onError(CoreError e, String errorMessage) {
                    getLog().trace();
                    terminal.unRegisterCoreAPIRefundListener(this);
                    requestListener.onRequestFailed(new WorldnetError(e, errorMessage));
                }
            });
            terminal.processRefund(coreRefund);
        }
    }

    /**
     * Unreferenced refund. It takes the same swipe, keyed or EMV branch as a sale would, checked
     * in the same order: encrypted swipe first, then a non-empty CVV2.
     */
    private void submitUnreferencedRefundRequest(AnyPayTransaction transaction, final RequestListener<GatewayResponse> requestListener) {
        CoreUnreferencedRefund coreUnreferencedRefund =
                new CoreUnreferencedRefund(transaction.getTotalAmount().toDecimal(), transaction.getId());

        // Swipe branch. Reader serial, card type and device type are set only when a reader is
        // attached; the KSN, track data and name are sent in every case.
        if(transaction.getEncryptedSwipe() != null) {
            if(transaction.getCardReader() != null) {
                coreUnreferencedRefund.setSerial(transaction.getCardReader().getSerialNumber());
                coreUnreferencedRefund.setCardType(transaction.getCardType() != null ? transaction.getCardType().toString() : null);
                if(transaction.getCardReader() instanceof BBPOSDevice) {
                    coreUnreferencedRefund.setDeviceType(WorldnetUtilities.getCardReaderType(transaction.getCardReader().getClass()));
                }
            }
            coreUnreferencedRefund.setKsn(transaction.getTrackKsn());
            coreUnreferencedRefund.setEncryptedTrackData(transaction.getTrackEncoding());
            coreUnreferencedRefund.setCardHolderName(transaction.getCardholderName());
        } else if(!TextUtils.isEmpty(transaction.getCVV2())) {
            coreUnreferencedRefund.setCardHolderName(transaction.getCardholderName());
            coreUnreferencedRefund.setCardNumber(transaction.getCardNumber());
            coreUnreferencedRefund.setCardCvv(transaction.getCVV2());
            // Keyed branch. Without a stored card type, the type is taken from the card number's
            // BIN.
            String cardType = TextUtils.isEmpty(transaction.getCardType()) ? CreditCardFactory.getCardTypeFromBin(transaction.getCardNumber()) : transaction.getCardType();
            coreUnreferencedRefund.setCardType(cardType);
            coreUnreferencedRefund.setExpiryDate(transaction.getCardExpiryMonth() + transaction.getCardExpiryYear());
        } else {
            // EMV branch. It mirrors the EMV sale handling, except that a 9F39 value of "91" is
            // not mapped to a contactless MSR flag here.
            if(transaction.getCardReader() != null) {
                coreUnreferencedRefund.setSerial(transaction.getCardReader().getSerialNumber());
                coreUnreferencedRefund.setCardType(transaction.getCardType() != null ? transaction.getCardType().toString() : null);
                if(transaction.getCardReader() instanceof BBPOSDevice) {
                    coreUnreferencedRefund.setDeviceType(WorldnetUtilities.getCardReaderType(transaction.getCardReader().getClass()));
                }
            }
            coreUnreferencedRefund.setKsn(transaction.getTrackKsn());
            coreUnreferencedRefund.setCardHolderName(transaction.getCardholderName());

            String tlvData = null;
            if(transaction.getEmvTransactionMode() == EmvTransactionMode.ONLINE) {
                tlvData = transaction.getOnlineTransactionEmvPayload();
            } else {
                tlvData = transaction.getOfflineTransactionEmvPayload();
            }

            Hashtable<String, String> tlvDecodeData = BBDeviceController.decodeTlv(tlvData);
            for(Map.Entry<String, String> entry : tlvDecodeData.entrySet()) {
                switch(entry.getKey()) {
                    case "9f39":
                    case "9F39": {
                        if(entry.getValue().equalsIgnoreCase("07")) {
                            coreUnreferencedRefund.setTransactionInputMethod(CoreTransactionInputMethod.TAP);
                        }
                        break;
                    }
                    case "onlineMessageKsn": {
                        coreUnreferencedRefund.setKsn(entry.getValue());
                        break;
                    }
                    case "9f34": {
                        transaction.setCardholderVerificationMethod(CardholderVerificationMethod.fromTag9f34(entry.getValue()));
                        break;
                    }
                    case "C4": {
                        coreUnreferencedRefund.setCardType(CreditCardFactory.getCardTypeFromBin(entry.getValue()));
                        break;
                    }
                    case "4f": {
                        coreUnreferencedRefund.setCardType(com.elvevo.core.CoreUtil.cardTypeBasedOnAid(entry.getValue()));
                        tlvData = BBPosDeviceHelper.appendTLV(tlvData, "9f06", entry.getValue());
                        break;
                    }
                }
            }

            if(CardReaderController.getConnectedReader() != null && CardReaderController.getConnectedReader().pinKsn != null) {
                tlvData = BBPosDeviceHelper.appendTLV(tlvData, "DF78", CardReaderController.getConnectedReader().pinKsn.substring(0, 14));
            }

            if(!tlvDecodeData.containsKey("9F42")) {
                tlvData = BBPosDeviceHelper.appendTLV(tlvData, "9F42", "0840");
            }

            if(!tlvDecodeData.containsKey("5F20")) {
                tlvData = BBPosDeviceHelper.appendTLV(tlvData, "5F20", "");
            }

            if (transaction.getEntryMode() == CardInterface.TAP) {
                coreUnreferencedRefund.setTransactionInputMethod(CoreTransactionInputMethod.TAP);
                tlvData = BBPosDeviceHelper.appendTLV(tlvData, "DF79", CoreUtil.convertAsciiToHex(CoreUtil.getVersionBasedOnBrand(coreUnreferencedRefund.getCardType())).toUpperCase());
            } else {
                tlvData = BBPosDeviceHelper.appendTLV(tlvData, "DF79", CoreUtil.convertAsciiToHex("3.0").toUpperCase());
            }
            coreUnreferencedRefund.setTlvString(tlvData);

        }

        coreUnreferencedRefund.setReason("reason");
        // The reason sent is the transaction notes, or "not provided" when they are empty.
        coreUnreferencedRefund.setReason(TextUtils.isEmpty(transaction.getNotes()) ? "not provided" : transaction.getNotes());

        // Same lifecycle as the referenced refund listener: unregister first, then forward the
        // wrapped response or error.
        terminal.registerCoreAPIRefundListener(new WorldnetCoreApiListenerBase("UnreferencedRefund") {
            @Override
            public void onRefundResponse(CoreResponse response) {
                getLog().trace();
                terminal.unRegisterCoreAPIRefundListener(this);
                GatewayResponse refundResponse = new WorldnetGatewayResponse(response);
                if(requestListener != null) {
                    requestListener.onRequestComplete(refundResponse);
                }
            }

            @Override
            public void onError(CoreError e, String errorMessage) {
                getLog().trace();
                terminal.unRegisterCoreAPIRefundListener(this);
                requestListener.onRequestFailed(new WorldnetError(e, errorMessage));
            }
        });
        terminal.processUnreferencedRefund(coreUnreferencedRefund);
    }
    //endregion

    /**
     * Process reversal / void request
     */
    protected void submitReversalRequest(AnyPayReferenceTransaction transaction, final RequestListener<GatewayResponse> gatewayResponseListener) {
        // The reversal goes to the gateway reference chosen the same way as for refunds, with
        // reason text "Unspecified" and the notes, or "not provided", as its description.
        if(terminal == null) {
            throw new IllegalStateException("Terminal must be authenticated first.");
        }

        String note = TextUtils.isEmpty(transaction.getNotes()) ? "not provided" : transaction.getNotes();
        String uniqueRefId = TextUtils.isEmpty(transaction.getRefTransactionId()) ? transaction.getUniqueRef() : transaction.getRefTransactionId();
        CoreReversal coreReversal = new CoreReversal("Unspecified", uniqueRefId, note);

        // Without a gateway reference but with a local internal ID, the void is sent as a
        // referenced refund over the REST API. Success, failure and exception handling work as in
        // submitReferencedRefundRequest.
        if(TextUtils.isEmpty(uniqueRefId) && !TextUtils.isEmpty(transaction.getRefTransactionInternalId())) {
            String referenceId = transaction.getRefTransactionInternalId();
            RefRefundRequest refRefundRequest = new RefRefundRequest(new Account(worldnetTerminalID, TerminalType.CHP, worldnetSecret), transaction);
            try {
                createWebService(ApiEndpoint.class).refRefundTransaction(createHeaders(), refRefundRequest).enqueue(new Callback<WorldnetResponse>() {
                    @Override
                    public void onResponse(Call<WorldnetResponse> call, Response<WorldnetResponse> response) {
                        if (response.isSuccessful()) {
                            if(gatewayResponseListener != null) {
                                gatewayResponseListener.onRequestComplete(response.body());
                            }
                        } else {
                            gatewayResponseListener.onRequestFailed(new MeaningfulError("Error"));
                        }
                    }

                    @Override
                    public void onFailure(Call<WorldnetResponse> call, Throwable t) {
                        gatewayResponseListener.onRequestFailed(new MeaningfulError("Error"));
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Reversal listener with the same unregister-then-forward lifecycle.
            terminal.registerCoreAPIReversalListener(new WorldnetCoreApiListenerBase("Reversal") {
                @Override
                public void onReversalRetrieved(CoreResponse response) {
                    getLog().trace();
                    terminal.unRegisterCoreAPIReversalListener(this);
                    GatewayResponse reversalResponse = new WorldnetGatewayResponse(response);
                    if(gatewayResponseListener != null) {
                        gatewayResponseListener.onRequestComplete(reversalResponse);
                    }
                }

                @Override
                public void onError(CoreError e, String errorMessage) {
                    getLog().trace();
                    terminal.unRegisterCoreAPIReversalListener(this);
                    gatewayResponseListener.onRequestFailed(new WorldnetError(e, errorMessage));
                }
            });
            terminal.processReversal(coreReversal);
        }
    }

    /**
     * Sends a single kind of change per call, chosen in priority order: customer contact details,
     * else signature, else tip. A transaction that has customer details sends neither its
     * signature nor its tip. It uses the static terminal, so authentication must have happened
     * first.
     */
    @Override
    public void updateTransaction(Transaction transaction, final RequestListener requestListener) {
        AnyPayTransaction transactionToUpdate = (AnyPayTransaction)transaction;
        CoreUpdate updateRequest = new CoreUpdate(transactionToUpdate.getExternalId());
        if(transactionToUpdate.getCustomerDetails() != null){
            String email = "";
            // Email and phone are each checked against Android's Patterns. A null or non-matching
            // value is sent as an empty string rather than left out.
            if(transactionToUpdate.getCustomerDetails().getEmailAddress() != null && Patterns.EMAIL_ADDRESS.matcher(transactionToUpdate.getCustomerDetails().getEmailAddress()).matches()) {
                email = transactionToUpdate.getCustomerDetails().getEmailAddress();
            }
            String phone = "";
            if(transactionToUpdate.getCustomerDetails().getPhoneNumber() != null && Patterns.PHONE.matcher(transactionToUpdate.getCustomerDetails().getPhoneNumber()).matches()) {
                phone = transactionToUpdate.getCustomerDetails().getPhoneNumber();
            }
            updateRequest.setEmail(email);
            updateRequest.setMobile(phone);
        } else if(transactionToUpdate.getSignature() != null){
            updateRequest.setSignature(coreSignatureObject(transactionToUpdate.getSignature()));
        } else if(transactionToUpdate.getTip() != null){
            // The stored tip amount is sent as a fixed-amount tip.
            CoreTip coreTip = new CoreTip();
            coreTip.setAmount(transactionToUpdate.getTip().getAmount() .toDecimal());
            coreTip.setTipType(TipType.FIXED_AMOUNT);
            updateRequest.setTip(coreTip);
        }

        terminal.registerCoreAPIUpdateListener(new WorldnetCoreApiListenerBase("submitSignature") {
            @Override
            public void onError(CoreError e, String errorCode) {
                getLog().trace();
                terminal.unRegisterCoreAPIUpdateListener(this);
                requestListener.onRequestFailed(new WorldnetError(e, errorCode));
            }

            @Override
            public void onRequestUpdateResponse(CoreResponse response) {
                getLog().trace(response.getCode());
                terminal.unRegisterCoreAPIUpdateListener(this);
                transaction.persist();
                GatewayResponse gatewayResponse = new WorldnetGatewayResponse(response);
                if(response.getCode().equalsIgnoreCase("A")){
                    //Request successful
                    requestListener.onRequestComplete(gatewayResponse);
                } else {
                    //Error
                    requestListener.onRequestFailed(new MeaningfulError(response.getDescription()));
                }
            }
        });
        terminal.updateTransaction(updateRequest);
    }

    /**
     * Sends only the signature. Without one it fails at once with "Signature not set" and contacts
     * no one. Response handling matches updateTransaction.
     */
    public void submitSignature(Transaction transaction, final RequestListener requestListener) {
        AnyPayTransaction anyPayTransaction = (AnyPayTransaction)transaction;
        CoreUpdate updateRequest = new CoreUpdate(anyPayTransaction.getExternalId());
        if(anyPayTransaction.getSignature() != null){
            updateRequest.setSignature(coreSignatureObject(anyPayTransaction.getSignature()));

            terminal.registerCoreAPIUpdateListener(new WorldnetCoreApiListenerBase("submitSignature") {
                @Override
                public void onError( CoreError e, String errorCode){
                    getLog().trace();
                    terminal.unRegisterCoreAPIUpdateListener(this);
                    requestListener.onRequestFailed(new WorldnetError(e, errorCode));
                }

                @Override
                public void onRequestUpdateResponse(CoreResponse updatedResponse){
                    getLog().trace(updatedResponse.getCode());
                    terminal.unRegisterCoreAPIUpdateListener(this);
                    transaction.persist();
                    GatewayResponse response = new WorldnetGatewayResponse(updatedResponse);
                    if(updatedResponse.getCode().equalsIgnoreCase("A")){
                        //Request successful
                        requestListener.onRequestComplete(response);
                    } else {
                        //Error
                        requestListener.onRequestFailed(new MeaningfulError(updatedResponse.getDescription()));
                    }
                }
            });
            terminal.updateTransaction(updateRequest);
        } else {
            requestListener.onRequestFailed(new MeaningfulError("Submit Signature", "Signature not set"));
        }
    }

    /**
     * calculateOn turns the tip line into an amount against the transaction's subtotal, and that
     * amount is always sent as a fixed tip. On code "A" the listener receives true rather than the
     * response.
     */
    public void submitTipAdjustment(final Transaction transaction, TipLineItem tip, final RequestListener requestListener) {
        CoreUpdate updateRequest = new CoreUpdate(transaction.getExternalId());
        CoreTip coreTip = new CoreTip();

        coreTip.setAmount(tip.calculateOn(transaction.getSubtotal()).toDecimal());
        coreTip.setTipType(TipType.FIXED_AMOUNT);
        updateRequest.setTip(coreTip);

        terminal.registerCoreAPIUpdateListener(new WorldnetCoreApiListenerBase("submitTipAdjustment") {
            @Override
            public void onError( CoreError e, String errorCode){
                getLog().trace();
                terminal.unRegisterCoreAPIUpdateListener(this);
                requestListener.onRequestFailed(new WorldnetError(e, errorCode));
            }

            @Override
            public void onRequestUpdateResponse(CoreResponse updatedResponse){
                getLog().trace(updatedResponse.getCode());
                terminal.unRegisterCoreAPIUpdateListener(this);
                transaction.persist();
                if(updatedResponse.getCode().equalsIgnoreCase("A")){
                    //Request successful
                    requestListener.onRequestComplete(true);
                } else {
                    //Error
                    requestListener.onRequestFailed(new MeaningfulError(updatedResponse.getDescription()));
                }
            }
        });
        terminal.updateTransaction(updateRequest);
    }

    /**
     * Ignores all of its parameters and makes no request.
     */
    @Override
    public void fetchTransactions(int page, int maxPageSize, String transactionId, Date from, Date to, RequestListener listener) {
        listener.onRequestComplete(null); // we use fetchTransactions(String, int, String, Date, Date, RequestListenerExtended) instead
    }

    public void fetchUserAuthenticationToken(final String pin, final TaskWithReturnValueListener<String> taskWithReturnValueListener) {
        if(terminal == null) {
            throw new IllegalStateException("Terminal must be authenticated first.");
        }
        terminal.registerCoreAPIReportingListener(new WorldnetCoreApiListenerBase("authenticateUser") {
            @Override
            public void onError(CoreError e, String errorCode) {
                getLog().trace();
                terminal.unRegisterCoreAPIReportingListener(this);
                taskWithReturnValueListener.onTaskFailed(new WorldnetError(e,errorCode));
            }
        });
    }

    /**
     * Cursor-based listing. from and to are each optional, but when both are given, from must not
     * be after to, or IllegalArgumentException is thrown before anything else happens.
     */
    public void fetchTransactions(final String nextPageId, int maxPageSize, final String txId, final Date from, final Date to, final RequestListenerExtended requestListener) {
        if(from != null && to != null) {
            if(from.after(to)) {
                throw new IllegalArgumentException("From cannot be later than to.");
            }
        }

        if(terminal == null) {
            if(!TextUtils.isEmpty(apiKey)) {
            } else if(!TextUtils.isEmpty(integrationId)) {
            }

            // Same on-demand authentication as submitTransaction: missing credentials throw, and
            // otherwise this method runs again with the same arguments once authenticated.
            if (TextUtils.isEmpty(this.worldnetTerminalID) || TextUtils.isEmpty(this.worldnetSecret)) {
                throw new IllegalStateException("Terminal creds null.  Does terminal have worldnet creds?");
            } else {
                authenticateTerminal(this.worldnetTerminalID, this.worldnetSecret, new AuthenticationListener() {
                    @Override
                    public void onAuthenticationComplete() {
                        fetchTransactions(nextPageId, maxPageSize, txId, from, to, requestListener);
                    }

                    @Override
                    public void onAuthenticationFailed(MeaningfulError meaningfulError) {
                        requestListener.onRequestFailed(meaningfulError);
                    }
                });
            }
        } else {
            // A page size of zero or less becomes 20; for example 0 gives 20 and 50 stays 50.
            int finalItemsPerPage = maxPageSize <= 0 ? 20 : maxPageSize;
            CoreTransactionFilter coreTxFilter = new CoreTransactionFilter();
            coreTxFilter.setResultsPerPage(finalItemsPerPage);
            if(from != null) {
                coreTxFilter.setStartDate(from);
            }

            if(to != null) {
                coreTxFilter.setEndDate(to);
            }
            // Asks for every transaction state; only dates, cursor and order ID narrow the
            // results.
            coreTxFilter.setState(CoreTransactionState.ALL);

            if(!TextUtils.isEmpty(nextPageId)) {
                coreTxFilter.setNext(nextPageId);
            }

            // The ID is matched as the order ID, which submitTransaction sets to the local
            // internal ID.
            if(!TextUtils.isEmpty(txId)) {
                coreTxFilter.setOrderId(txId);
            }

            // Each summary is converted with convertFromWorldnetTransaction. The list is delivered
            // with the reply's next cursor, which the caller passes back as nextPageId to get the
            // following page.
            terminal.registerCoreAPIReportingListener(new WorldnetCoreApiListenerBase() {
                @Override
                public void onTransactionListResponse(CoreTransactions coreTransactionList) {
                    getLog().trace(coreTransactionList);
                    terminal.unRegisterCoreAPIReportingListener(this);
                    List<AnyPayTransaction> transactions  = new ArrayList<>();
                    for(CoreTransactionSummary coreTX : coreTransactionList.getTransactionSummary()){
                        transactions.add(convertFromWorldnetTransaction(coreTX));
                    }
                    requestListener.onRequestComplete(transactions, coreTransactionList.getNext());
                }

                @Override
                public void onError(CoreError e, String errorCode) {
                    getLog().trace();
                    terminal.unRegisterCoreAPIReportingListener(this);
                    requestListener.onRequestFailed(new WorldnetError(e, errorCode));
                }
            });
            terminal.getTransactions(coreTxFilter);
        }
    }

    /**
     * Checks the stored credentials by authenticating. This replaces the shared terminal just as
     * authenticate does.
     */
    public void validateConfiguration(AuthenticationListener listener) {
        authenticateTerminal(worldnetTerminalID, worldnetSecret, listener);
    }

    /**
     * TRUE selects full logging; false or null selects info. It does nothing without a terminal,
     * and authenticateTerminal resets the level to info, so it has to be called after
     * authentication to last.
     */
    public void enableCorePayDebugLevel(Boolean coreDebugEnabled)
    {
        if (terminal != null) {
            terminal.setLogLevel(Boolean.TRUE.equals(coreDebugEnabled) ? LogLevel.LEVEL_FULL : LogLevel.LEVEL_INFO);
        }
    }

    @Override
    public void authenticate(AuthenticationListener authenticationListener) {
        authenticateTerminal(this.worldnetTerminalID, this.worldnetSecret, authenticationListener);
    }

    public void authenticateTerminal(String terminalId, String secret, final AuthenticationListener listener) {
        getLog().trace();

        // From here on the static terminal is non-null, before any settings reply arrives. Every
        // "terminal == null" check elsewhere therefore treats the endpoint as authenticated while
        // this request is pending; a failed attempt clears it again. Each call also replaces the
        // terminal shared by every WorldnetEndpoint instance.
        terminal = new AndroidTerminal(new EmptyWorldnetCoreApiListener());

        // The URL is copied once, here. A later setUrl reaches this terminal only through the
        // library singleton path.
        terminal.setUrl(getUrl());
        terminal.setLogLevel(LogLevel.LEVEL_INFO);
        // Sorts library log lines by substring. Sale requests (containing Request, amount and
        // /sale) and sale responses are tagged with transaction sequence states. Settings requests
        // and responses get authentication states, and a settings response containing "Error" is
        // logged at error level. Every other line goes out as plain debug.
        terminal.registerLogListener(new WorldnetCoreApiListenerBase("WorldnetEndpoint") {
            @Override
            public void onLogMessage(String logOutput) {
                if(logOutput.contains("Request")  && logOutput.contains("amount") && logOutput.contains("/sale")) {
                    getLog().debugWithParams(logOutput, "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_REQUEST.getValue());
                } else if(logOutput.contains("Response") && logOutput.contains("/sale")) {
                    getLog().debugWithParams(logOutput, "descriptor", TransactionSequenceState.ENDPOINT_SUBMIT_TRANSACTION_RESPONSE.getValue());
                } else if(logOutput.contains("Request") && logOutput.contains("/settings/get")) {
                    getLog().debugWithParams(logOutput, "descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_REQUEST.getValue());
                } else if(logOutput.contains("Response") && logOutput.contains("/settings/get")) {
                    if(logOutput.contains("Error")) {
                        getLog().errorWithParams(logOutput, "descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_RESPONSE.getValue());
                    } else {
                        getLog().debugWithParams(logOutput, "descriptor", TransactionSequenceState.ENDPOINT_AUTHENTICATION_RESPONSE.getValue());
                    }
                } else {
                    getLog().debug(logOutput);
                }
            }
        });
        // One-shot settings listener. It is registered before initWithConfiguration starts the
        // request, so the reply is always observed.
        terminal.registerCoreAPISettingsListener(new WorldnetCoreApiListenerBase("Login") {
            @Override
            public void onError(CoreError coreError, String s) {
                getLog().trace(new LogStream.MethodParam("coreError", coreError),
                        new LogStream.MethodParam("s", s));
                // The listener is unregistered before the field is nulled, because unregistering
                // needs the terminal reference.
                terminal.unRegisterCoreAPISettingsListener(this);
                terminal = null;
                MeaningfulError fault = new WorldnetError(coreError);
                fault.errorCode = s;
                getLog().error("WorldnetEndpoint.onError: " + fault.toString());
                // Every error code fails authentication. The listed ones are expected credential
                // or connectivity problems; any other code also logs a warning first.
                switch(coreError) {
                    case ERROR_NETWORK:
                    case ERROR_CONNECTION:
                    case INCORRECT_SETTINGS_TERMINAL:
                    case INCORRECT_SETTINGS_SECRET:
                    case INCORRECT_SETTINGS:
                        listener.onAuthenticationFailed(fault);
                        break;
                    default:
                        getLog().warning("Unexpected error during authentication " + coreError.toString());
                        listener.onAuthenticationFailed(fault);
                        break;
                }
            }

            @Override
            public void onSettingsRetrieved(CoreSettings settings) {
                getLog().trace(settings.getAsJsonObject());
                terminal.unRegisterCoreAPISettingsListener(this);
                // Downloaded settings are applied before the caller is told, so code running in
                // onAuthenticationComplete already sees them.
                WorldnetEndpointConfigurationManager.applyDownloadedTerminalSettings(settings);
                listener.onAuthenticationComplete();
            }
        });

        // The gateway URL is always passed. The API key takes precedence over the integration ID,
        // and either one is also set on the terminal as its API key.
        HashMap<String, Object> worldnetSettings = new HashMap<>();
        worldnetSettings.put("gatewayLiveUrl", gatewayUrl);
        if(!TextUtils.isEmpty(apiKey)) {
            terminal.setApiKey(apiKey);
            worldnetSettings.put("apiKey", apiKey);
        } else if(!TextUtils.isEmpty(integrationId)) {
            terminal.setApiKey(integrationId);
            worldnetSettings.put("integrationId", integrationId);
        }

        // Starts the settings request for terminalId. Its outcome reaches the caller only through
        // the settings listener above.
        terminal.initWithConfiguration(SDKManager.getAppContext(), terminalId, worldnetSettings);
    }

    /**
     * Throws on an empty address. Otherwise the address is tested against both the email and the
     * phone pattern, and each match fills its own field. An address matching neither sends two
     * empty strings. Success reports the address back; it needs an authenticated terminal.
     */
    public void sendReceipt(String address, final Transaction transaction, final RequestListener requestListener) {
        if(TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("Send address must be provided");
        } else{
            String email = "";
            if(Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                email = address;
            }
            String phone = "";
            if(Patterns.PHONE.matcher(address).matches()) {
                phone = address;
            }

            CoreUpdate receipt = new CoreUpdate(transaction.getExternalId(), email, phone);
            terminal.registerCoreAPIUpdateListener(new WorldnetCoreApiListenerBase("Receipt") {
                @Override
                public void onError( CoreError e, String errorCode){
                    getLog().trace();
                    terminal.unRegisterCoreAPIUpdateListener(this);
                    requestListener.onRequestFailed(new WorldnetError(e, errorCode));
                }

                @Override
                public void onRequestUpdateResponse(CoreResponse updatedResponse){
                    getLog().trace(updatedResponse.getCode());
                    terminal.unRegisterCoreAPIUpdateListener(this);
                    transaction.persist();
                    if(updatedResponse.getCode().equalsIgnoreCase("A")){
                        //Request successful
                        requestListener.onRequestComplete(address);
                    } else {
                        //Error
                        requestListener.onRequestFailed(new MeaningfulError(updatedResponse.getDescription()));
                    }
                }
            });
            terminal.updateTransaction(receipt);
        }
    }

    /**
     * Converts the SDK signature into touch events. Recorded points are used first, then points
     * derived from the path, and with neither an empty signature is returned.
     */
    private CoreSignature coreSignatureObject(Signature paymentSignature) {
        CoreSignature signature = new CoreSignature();
        java.util.ArrayList<DrawPoint> points = new java.util.ArrayList<DrawPoint>();
        if(paymentSignature.getSignaturePoints() != null) {
            points = paymentSignature.getSignaturePoints();
        } else if(paymentSignature.getSignaturePath() != null) {
            points = GraphicTools.pointsFromPath(paymentSignature.getSignaturePath());
        }
        // Each point replays start, move and end in that order, whichever of them it has. The
        // first two array elements are passed as the two coordinates.
        for(DrawPoint point: points){
            if(point.getStart() != null) {
                signature.startTouch(point.getStart()[0], point.getStart()[1]);
            }
            if(point.getMove() != null) {
                signature.moveTouch(point.getMove()[0], point.getMove()[1]);
            }
            if(point.getEnd()!= null) {
                signature.upTouch();
            }
        }
        return signature;
    }

    /**
     * Rebuilds a local transaction from a listing summary. Portfolio and endpoint come from the
     * Terminal singleton, so that must exist. The raw status string is stored as the approval
     * code.
     */
    public static AnyPayTransaction convertFromWorldnetTransaction(CoreTransactionSummary src) {
        AnyPayTransaction anyPayTransaction = new AnyPayTransaction();
        anyPayTransaction.setId(src.getUniqueRef());
        anyPayTransaction.setPortfolio(Terminal.getInstance().getPortfolio());
        anyPayTransaction.setOrderId(src.getOrderId());
        anyPayTransaction.setEndpoint(Terminal.getInstance().getEndpoint(WorldnetEndpoint.class));
        anyPayTransaction.setTransactionTime(src.getTransactionDate());

        CoreResponse coreResponse = new CoreResponse();
        coreResponse.setCardNumber(src.getCardNumber());
        coreResponse.setExpiryDate(src.getExpiryDate());
        coreResponse.setUniqueRef(src.getUniqueRef());
        coreResponse.setAuthorizedAmount(src.getAmount());
        coreResponse.setCardHolderName(src.getCardHolderName());
        coreResponse.setCardType(src.getCardType());
        coreResponse.setDateTime(src.getTransactionDate());
        coreResponse.setApprovalCode(src.getTransactionStatus());

        // COMPLETE, READY and VOID, in any case, count as approved with code "A", and DECLINED
        // gets code "D". Any other status sets only the current status to UNKNOWN and leaves the
        // status and code unset.
        if(src.getTransactionStatus().equalsIgnoreCase("COMPLETE") || src.getTransactionStatus().equalsIgnoreCase("READY") || src.getTransactionStatus().equalsIgnoreCase("VOID")) {
            anyPayTransaction.setCurrentStatus(TransactionStatus.APPROVED);
            anyPayTransaction.setStatus(TransactionStatus.APPROVED);
            coreResponse.setCode("A");
        } else if(src.getTransactionStatus().equalsIgnoreCase("DECLINED")) {
            anyPayTransaction.setCurrentStatus(TransactionStatus.DECLINED);
            anyPayTransaction.setStatus(TransactionStatus.DECLINED);
            coreResponse.setCode("D");
        } else {
            anyPayTransaction.setCurrentStatus(TransactionStatus.UNKNOWN);
        }

        anyPayTransaction.applyGatewayResponse(new WorldnetGatewayResponse(coreResponse));

        // These assignments come after applyGatewayResponse, so any internal ID or amounts it may
        // have written are replaced by the summary's values. The amount goes through a double on
        // its way into Amount.
        anyPayTransaction.setInternalId(src.getOrderId());
        anyPayTransaction.setSubtotal(new Amount(src.getAmount().doubleValue()));
        anyPayTransaction.setTotalAmount(new Amount(src.getAmount().doubleValue()));

        // A SALE whose status is VOID becomes VOID. For a type other than SALE or REFUND, an
        // amount of -5.00 makes it a refund, while 5.00 makes it a sale.
        if(src.getTransactionType().equalsIgnoreCase("SALE")) {
            anyPayTransaction.setTransactionType(com.dorvarex.android.sdk.models.TransactionType.SALE);
            if(src.getTransactionStatus().equalsIgnoreCase("VOID")) {
                anyPayTransaction.setTransactionType(com.dorvarex.android.sdk.models.TransactionType.VOID);
            }
        } else if(src.getTransactionType().equalsIgnoreCase("REFUND")) {
            anyPayTransaction.setTransactionType(com.dorvarex.android.sdk.models.TransactionType.REFUND);
        } else if(src.getAmount().signum() == -1) {
            // negative amounts of other types are treated as refunds
            anyPayTransaction.setTransactionType(com.dorvarex.android.sdk.models.TransactionType.REFUND);
        } else {
            anyPayTransaction.setTransactionType(com.dorvarex.android.sdk.models.TransactionType.SALE);
        }

        // The state name must match a BatchStatus constant exactly, or valueOf throws
        // IllegalArgumentException. An empty state leaves the batch status unset.
        if(!TextUtils.isEmpty(src.getTransactionState())) {
            anyPayTransaction.setBatchStatus(BatchStatus.valueOf(src.getTransactionState()));
        }
        return anyPayTransaction;
    }

    /**
     * Rebuilds the shared static log if it is ever null, using the same context and type as the
     * field's initializer.
     */
    public LogStream getLog() {
        if(log == null) {
            log = LogStream.withContext("WorldnetEndpoint")
                    .withType("endpoint");
        }
        return(log);
    }

    /**
     * Includes only the gateway URL, terminal ID and provider, each only when non-empty. The
     * secret, API key and integration ID are left out.
     */
    @Override
    public HashMap<String, Object> toSecureObject() {
        HashMap<String, Object> self =
                new HashMap<>();

        if(TextUtils.isEmpty(gatewayUrl) == false) {
            self.put("gatewayUrl", gatewayUrl);
        }

        if(TextUtils.isEmpty(worldnetTerminalID) == false) {
            self.put("terminalId", worldnetTerminalID);
        }

        if(TextUtils.isEmpty(provider) == false) {
            self.put("provider", getProvider());
        }

        return(self);
    }

    /**
     * Always false, so magnetic stripe reads without track 2 are not accepted for this endpoint.
     */
    @Override
    public Boolean allowMSRWithoutTrack2() {
        return false;
    }

    /**
     * Returns an empty map until the terminal has merchant details from its settings.
     */
    @Override
    public HashMap<String, Object> getMerchantDetails() {
        HashMap<String, Object> merchantDetails = new HashMap<>();
        if(terminal != null && terminal.getSettings() != null && terminal.getSettings().getMerchantDetails() != null) {
            CoreMerchantDetails details = terminal.getSettings().getMerchantDetails();
            merchantDetails.put("name", details.getName());
            merchantDetails.put("city", details.getCity());
            merchantDetails.put("address", (!TextUtils.isEmpty(details.getAddress1()) ? details.getAddress1() : "")
                    + (!TextUtils.isEmpty(details.getAddress2()) ? ", " + details.getAddress2() : "")
                    + (!TextUtils.isEmpty(details.getAddress3()) ? ", " + details.getAddress3() : ""));
            merchantDetails.put("country", details.getCountry());
            merchantDetails.put("phone", details.getPhone());
        }
        return(merchantDetails);
    }
}
