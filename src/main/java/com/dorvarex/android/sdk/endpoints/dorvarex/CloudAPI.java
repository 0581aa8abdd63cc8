/*
 * Wraps the SDK's cloud gateway and logging server as two Retrofit services and exposes static
 * helpers for terminals, card readers, transactions, messages, support keys and log uploads. Each
 * helper builds a Call<String> from WebServiceEndpoint or LoggingServerWebServiceEndpoint and
 * passes it to dispatchRequest. dispatchRequest enqueues the call, turns the string reply into a
 * JSONObject, String, null or a Gson-mapped object, and maps HTTP and network failures to
 * MeaningfulError for the RequestListener. Base URLs, both builders and both service instances are
 * shared static state; setFlavor and modulateFlavor swap URLs and rebuild the services, so later
 * calls go to the new hosts.
 */
package com.dorvarex.android.sdk.endpoints.dorvarex;

import android.text.TextUtils;
import android.util.Log;

import com.dorvarex.android.sdk.AnyPay;
import com.dorvarex.android.sdk.CloudPosTerminal;
import com.dorvarex.android.sdk.CloudPosTerminalMessage;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.hacks.RetrofitNullOnEmptyConverterFactory;
import com.dorvarex.android.sdk.logging.HTTPSession;
import com.dorvarex.android.sdk.logging.LoggingInterceptor;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.CloudPosSupportKey;
import com.dorvarex.android.sdk.util.AbstractClassTypeAdapter;
import com.dorvarex.android.sdk.util.CryptoUtility;
import com.dorvarex.android.sdk.util.PostProcessingTypeAdapterFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.http2.StreamResetException;

import okio.Buffer;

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
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Holds only static members; callers use the static helpers directly and no instance state exists.
 */
public abstract class CloudAPI {
	public static LogStream logStream = LogStream.withContext("CloudAPI");
	/**
	 * Flavor names in rotation order for modulateFlavor; each name is a key into gatewayFlavors
	 * and loggingServerFlavors, and with this single entry every rotation lands back on "prod".
	 */
	public static String[] flavors = { "prod" };
	/**
	 * Maps each flavor name to its gateway base URL; the double-brace initializer can read
	 * flavors[0] because static fields initialize in textual order.
	 */
	public static HashMap<String, String> gatewayFlavors = new HashMap<String, String>() {
		{
			put(flavors[0], "https://api.gateway.example/v1/");
		}
	};
	/**
	 * Same keys as gatewayFlavors, mapped to logging-server base URLs.
	 */
	public static HashMap<String, String> loggingServerFlavors = new HashMap<String, String>() {
		{
			put(flavors[0], "https://log.gateway.example/api/");
		}
	};
	/**
	 * Current gateway base URL; it must be set here, before builder below reads it, and setFlavor
	 * rewrites it later. getFlavor maps this value back to a flavor name.
	 */
	public static String API_BASE_URL = gatewayFlavors.get("prod");
	public static String LOG_API_BASE_URL = loggingServerFlavors.get("prod");
	/**
	 * Shared interceptor that hands each recorded HTTPSession to logStream; it is attached only to
	 * the gateway client, so logging-server calls are not recorded through it.
	 */
	private static LoggingInterceptor logging = new LoggingInterceptor(new LoggingInterceptor.Logger() {
		@Override
		public void log(HTTPSession session) { logStream.recordHttpSession(session); }

		@Override
		public boolean shouldDiscardRequestBody(HttpUrl url, String method) {
			if (url.pathSegments().contains("logs") && method.equalsIgnoreCase("POST")) {
				return true;
			}
			return false;
		}
	});
	/**
	 * Shared by every createWebService call, so interceptors and timeouts set on it persist
	 * between rebuilds.
	 */
	private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
	private static Gson gson = new GsonBuilder().setLenient().create();
	/**
	 * Shared gateway Retrofit builder whose base URL setFlavor swaps in place. Retrofit asks
	 * converter factories in the order they were added, so RetrofitNullOnEmptyConverterFactory is
	 * consulted before the scalars factory.
	 */
	private static Retrofit.Builder builder =
			new Retrofit.Builder()
					.baseUrl(API_BASE_URL)
					.addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
					.addConverterFactory(ScalarsConverterFactory.create());
	/**
	 * Built during class initialization, which is why httpClient, logging and builder must be
	 * declared above; setFlavor replaces both service instances.
	 */
	private static WebServiceEndpoint service = createWebService(WebServiceEndpoint.class);
	private static LoggingServerWebServiceEndpoint loggingService = createLogServerWebService(LoggingServerWebServiceEndpoint.class);

	/**
	 * Returns the first flavor whose gateway URL equals API_BASE_URL ignoring case, e.g. "prod"
	 * while the default URL is active, and falls back to "prod" when nothing matches.
	 */
	public static String getFlavor() {
		for(int i=0; i<flavors.length; i++) {
			if ( gatewayFlavors.get(flavors[i]).equalsIgnoreCase(API_BASE_URL) ) {
				return flavors[i];
			}
		}
		return "prod";
	}
	/**
	 * Moves to the flavor after the one matching API_BASE_URL, wrapping past the last entry to
	 * index 0. With flavors = {"prod"}: i=0 matches, i becomes 1, equals the length, resets to 0,
	 * and setFlavor("prod") rebuilds both services on the same URLs; the loop's own i++ then ends
	 * it.
	 */
	public static void modulateFlavor() {
		for(int i=0; i<flavors.length; i++) {
			if ( gatewayFlavors.get(flavors[i]).equalsIgnoreCase(API_BASE_URL) ) {
				i++;
				if( i==flavors.length ) { i=0; }
				setFlavor(flavors[i]);
			}
		}
	}
	/**
	 * An unknown key changes nothing. The two maps are checked separately, so a key present in
	 * only one of them switches only that service.
	 */
	public static void setFlavor(String flavorKey) {
		if( gatewayFlavors.containsKey(flavorKey) ) {
			API_BASE_URL = gatewayFlavors.get(flavorKey);
			// The shared builder must hold the new URL before createWebService builds from it, or
			// the rebuilt service would still target the old host.
			builder.baseUrl(API_BASE_URL);
			service = createWebService(WebServiceEndpoint.class);
		}
		if( loggingServerFlavors.containsKey(flavorKey) ) {
			// Assigned before the rebuild because createLogServerWebService reads LOG_API_BASE_URL
			// when it runs.
			LOG_API_BASE_URL = loggingServerFlavors.get(flavorKey);
			loggingService = createLogServerWebService(LoggingServerWebServiceEndpoint.class);
		}
	}

	/**
	 * Each call builds a new OkHttpClient and Retrofit from the shared static builders, so the
	 * result targets whatever base URL builder holds at that moment.
	 */
	public static <S> S createWebService(Class<S> serviceClass) {
		logging.setLevel(LoggingInterceptor.Level.BODY);
		// Keeps the same interceptor from being added again each time setFlavor rebuilds the
		// service.
		if (!httpClient.interceptors().contains(logging)) {
			httpClient.addInterceptor(logging);
		}
		// Read and write timeouts are 60 seconds; the connect timeout stays at OkHttp's default.
		OkHttpClient client = httpClient.readTimeout( 60, TimeUnit.SECONDS ).writeTimeout( 60, TimeUnit.SECONDS ).build();
		builder.client(client);
		Retrofit retrofit = builder.build();
		return retrofit.create(serviceClass);
	}
	/**
	 * Uses local builders that shadow the static ones, so this client gets neither the logging
	 * interceptor nor any later change to the gateway builder.
	 */
	public static <S> S createLogServerWebService(Class<S> serviceClass) {
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		Retrofit.Builder builder =
				new Retrofit.Builder()
						.baseUrl(LOG_API_BASE_URL)
						.addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
						.addConverterFactory(ScalarsConverterFactory.create());
		OkHttpClient client = httpClient.readTimeout( 60, TimeUnit.SECONDS ).writeTimeout( 60, TimeUnit.SECONDS ).build();
		builder.client(client);
		Retrofit retrofit = builder.build();
		return retrofit.create(serviceClass);
	}

	/**
	 * Defaults to false; most helpers pass it to dispatchRequest, while polling, trace,
	 * log-stream, diagnostics and card-reader calls always pass false.
	 */
	public static boolean logCommunication;

	/**
	 * Runs the call asynchronously and reports through requestListener on Retrofit's callback
	 * executor. A success body becomes the requested type and a 404 completes with null. Other 4xx
	 * codes fail with a fixed message. Every remaining non-success code and any transport failure
	 * goes through onFailure, which sets a code and a network flag.
	 */
	protected static <T> void dispatchRequest(
			final Call<String> request,
			final RequestListener<T> requestListener,
			final Class<T> responseClass,
			final boolean logCommunication) {
		// The body is captured before enqueue so it can be logged; requests without a body log an
		// empty string.
		String body = request.request().body() != null ? bodyToString(request.request()) : "";
		if (logCommunication) logStream.request( request.request().url().toString(), request.request().method(), body);
		request.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> temp, Response<String> response) {
				try {
					if(logCommunication) logStream.response( request.request().url().toString(), response.code(), response.body() );
					// With a null listener the response is still logged but never parsed, which is
					// how streamToLog fires and forgets.
					if (requestListener == null) return;
					// Empty or absent bodies, including the null body Retrofit gives unsuccessful
					// responses, become an empty JSONObject. A body that is not a JSON object,
					// such as an array, throws JSONException and is routed to onFailure below.
					JSONObject jsonObject = !TextUtils.isEmpty(response.body()) ? new JSONObject(response.body()) : new JSONObject();
					if (response.isSuccessful()) {
						// Dispatch is by exact class: JSONObject gets the parsed object, String
						// gets it re-serialized rather than the raw reply, and Void gets null.
						if (responseClass == JSONObject.class) {
							//noinspection unchecked
							requestListener.onRequestComplete( (T) jsonObject );
						} else if (responseClass == String.class) {
							//noinspection unchecked
							requestListener.onRequestComplete( (T) jsonObject.toString() );
						} else if (responseClass == Void.class) {
							requestListener.onRequestComplete( null );
						} else {
							// Transient and static fields are skipped, and only AnyPayTransaction
							// results get the post-processing adapter factory.
							GsonBuilder builder = new GsonBuilder().excludeFieldsWithModifiers( Modifier.TRANSIENT, Modifier.STATIC );
							if( responseClass == AnyPayTransaction.class ) {
								builder.registerTypeAdapterFactory(PostProcessingTypeAdapterFactory.get());
							}
							Gson gson = builder.create();
							T result = gson.fromJson(jsonObject.toString(), responseClass);
							requestListener.onRequestComplete( result );
						}
					} else if (Integer.toString(response.code()).startsWith("4")) {
						// Any status whose decimal form starts with 4 lands here, and unlisted
						// codes keep this default, e.g. 418 gives "General error 418". These
						// errors carry no errorCode.
						MeaningfulError error = new MeaningfulError("General error " + Integer.toString(response.code()));
						switch (response.code()) {
							case 400:
								error = new MeaningfulError("Invalid state or malformed request");
								break;
							case 401:
								error = new MeaningfulError("Terminal authorization failed.");
								break;
							case 403:
								error = new MeaningfulError("Resource locked or in use.");
								break;
							// A 404 counts as an empty result rather than a failure, so pollers
							// receive null when nothing is waiting.
							case 404:
								//No results
								requestListener.onRequestComplete(null);
								return;
							case 409:
								error = new MeaningfulError("Resource already exists");
								break;
							default:
								break;
						}
						requestListener.onRequestFailed(error);
					} else {
						// Covers 5xx and every other code that is neither 2xx nor 4xx. The
						// server's JSON "error" field becomes the message: a 503 with
						// {"error":"X"} gives message X and errorCode 503. A missing or unreadable
						// error body falls back to CommonErrors.serverError.
						MeaningfulError error;
						try {
							String errorCode = new JSONObject(response.errorBody().string()).getString("error");
							error = new MeaningfulError( errorCode );
						} catch (Throwable ignore) {
							error = new MeaningfulError(CommonErrors.serverError);
						}
						error.errorCode = Integer.toString(response.code());
						// pipe generic 500 errors back through on failure
						onFailure(temp, error);
					}
					return;
				} catch( final Exception err ) {
					// Exceptions from parsing or mapping go to logStream when logCommunication is
					// set, otherwise to Android Log.
					if( logCommunication ) {
						logStream.exception(err);
					} else {
						Log.e("Exception",err.getMessage());
					}
					// JSON parse failures reach the listener as failures. Any other exception,
					// including one thrown by the listener itself, is rethrown unchecked on the
					// callback thread and never reaches the listener.
					if (err instanceof JSONException) {
						onFailure(temp, err);
						return;
					}
					throw new RuntimeException(err);
				}
			}
			@Override
			public void onFailure(Call<String> temp, Throwable originalError) {
				// Also reached directly from onResponse for 5xx replies and JSON errors. A
				// MeaningfulError passes through unchanged, any other throwable is wrapped with
				// its localized message, and null becomes a generic network error.
				MeaningfulError error;
				if (originalError == null) {
					error = new MeaningfulError( "General Network Error" );
				} else if (originalError instanceof MeaningfulError) {
					error = (MeaningfulError)originalError;
				} else {
					error = new MeaningfulError( originalError.getLocalizedMessage() );
				}
				// The logged code is the HTTP status set in onResponse, or "FAILED" for transport
				// errors that have none.
				String code = !TextUtils.isEmpty( error.errorCode) ? error.errorCode : "FAILED";
				// Timeouts, unknown hosts, HTTP/2 stream resets and refused connections are
				// flagged through setTimeoutOrNetworkError; server errors and parse failures are
				// not.
				if (originalError instanceof SocketTimeoutException
						|| originalError instanceof UnknownHostException
						|| originalError instanceof StreamResetException
						|| originalError instanceof java.net.ConnectException ) {
					error.setTimeoutOrNetworkError( true );
				}
				if( logCommunication ) logStream.response( request.request().url().toString(), code, error.toString() );
				if (requestListener != null) requestListener.onRequestFailed( error );
			}
		} );
	}

	//CARD READER

	public static void registerCardReader(CloudPosTerminal terminal, CardReader reader) {
		// A null reader is ignored and makes no network call. The reader is serialized with
		// AbstractClassTypeAdapter registered for CardReader. Outcomes only go to logStream, and
		// the parse target is the terminal's class, whose result the listener ignores.
		if(reader == null) return;
		dispatchRequest(service.registerCardReader(
				terminal.getPortfolio(),
				reader.getSerialNumber(),
				terminal.getId(),
				new GsonBuilder().registerTypeAdapter(CardReader.class, new AbstractClassTypeAdapter()).create().toJson(reader),
				terminal.generateAuthenticationHeaders() ), new RequestListener() {
			@Override
			public void onRequestComplete(Object result) {
				logStream.verbose( "Card reader registered with cloud." );
			}
			@Override
			public void onRequestFailed(MeaningfulError error) {
				logStream.eventWithParams(error);
			}
		}, terminal.getClass(), false);
	}

	//TERMINALS
	public static <T extends CloudPosTerminal> void fetchTerminal(final T terminal, final RequestListener<T> requestListener) {
		// The reply is parsed into a new object of the terminal's runtime class; the terminal
		// passed in is not modified here.
		dispatchRequest(service.fetchTerminal(
				terminal.getPortfolio(),
				terminal.getId(),
				terminal.generateAuthenticationHeaders()
		), requestListener, (Class<T>)terminal.getClass(), logCommunication);
	}

	public static void activateTerminal(CloudPosTerminal terminal, final RequestListener<CloudPosTerminal> requestListener) {
		// The device id goes out as the deviceIdv1_1 query parameter alongside the activation
		// code.
		String deviceId = SDKManager.getDeviceId();
		dispatchRequest(service.activateTerminal(
				terminal.getActivationCode(),
				deviceId,
				terminal.generateAuthenticationHeaders()
		), requestListener, (Class<CloudPosTerminal>)terminal.getClass(), logCommunication);
	}

	//GAC Base Service Methods, not to be confused with BSDK terminal service

	public static void getDeviceIdAssignedTerminal(final String serialNumber, final RequestListener<CloudPosSupportKey> requestListener) {
		// An empty serial fails synchronously on the calling thread, so requestListener must not
		// be null here.
		if( TextUtils.isEmpty( serialNumber ) ) {
			requestListener.onRequestFailed( new MeaningfulError("Get Support Key", "Device Id is null" ) );
			return;
		}

		// Signs the call with three headers: tk = sha256hex(serial + ":" + sha256hex(serial) + ":"
		// + ts) and h = sha256hex(tk + ":" + ts + ":" + serial), where ts is epoch milliseconds.
		// For serial S and ts 1000, tk hashes "S:<hash of S>:1000" and h hashes "<tk>:1000:S".
		final String ts = Long.toString( System.currentTimeMillis() );
		final String tk = CryptoUtility.getSha256HashInHex( serialNumber + ":" + CryptoUtility.getSha256HashInHex( serialNumber ) + ":" + ts );
		final String h = CryptoUtility.getSha256HashInHex( tk + ":" + ts + ":" + serialNumber );

		// Goes to the gateway service, unlike getSupportKey, which asks the logging server.
		dispatchRequest(service.getDeviceIdAssignedTerminal( serialNumber, new HashMap<String, String>(){{ put("Timestamp", ts); put("TerminalKey", tk); put("Hash", h ); }} ), requestListener,
				CloudPosSupportKey.class, logCommunication );
	}

	public static void getSupportKey(final String passphrase, final String descriptor, final RequestListener<CloudPosSupportKey> requestListener) {
		// Same three-header signing as getDeviceIdAssignedTerminal, keyed on this device's id.
		final String serialNumber = SDKManager.getDeviceId();
		final String ts = Long.toString( System.currentTimeMillis() );
		final String tk = CryptoUtility.getSha256HashInHex( serialNumber + ":" + CryptoUtility.getSha256HashInHex( serialNumber ) + ":" + ts );
		final String h = CryptoUtility.getSha256HashInHex( tk + ":" + ts + ":" + serialNumber );
		HashMap<String, String> headers = new HashMap<String, String>(){{ put("Timestamp", ts); put("TerminalKey", tk); put("Hash", h ); }};
		// Optional headers are sent only when non-empty, while Platform is always set to Android.
		if(!TextUtils.isEmpty(passphrase)) {
			headers.put( "Passphrase", passphrase );
		}
		if(!TextUtils.isEmpty(descriptor)) {
			headers.put( "Descriptor", descriptor );
		}
		if(!TextUtils.isEmpty(SDKManager.getAppName())) {
			headers.put( "App", SDKManager.getAppName() );
		}
		headers.put( "Platform", "Android" );
		dispatchRequest(loggingService.getSupportKey( serialNumber, headers ), requestListener,
			CloudPosSupportKey.class, logCommunication );
	}

	public static void addSupportKeyTerminal(RequestListener<Void> requestListener) {
		// Without a saved support key, the listener, if present, fails synchronously with a null
		// error, so listeners must accept null.
		String supportKey = AnyPay.getSavedSupportKey();
		if ( TextUtils.isEmpty( supportKey ) ) {
			if (requestListener != null) requestListener.onRequestFailed( null );
			return;
		}
		final String ts = Long.toString( System.currentTimeMillis() );
		// Same signing scheme, with the support key in place of a serial number.
		final String tk = CryptoUtility.getSha256HashInHex( supportKey + ":" + CryptoUtility.getSha256HashInHex( supportKey ) + ":" + ts );
		final String h = CryptoUtility.getSha256HashInHex( tk + ":" + ts + ":" + supportKey );
		HashMap<String, String> headers = new HashMap<String, String>(){{ put("Timestamp", ts); put("TerminalKey", tk); put("Hash", h ); }};
		Gson gson = new GsonBuilder()
				.create();
		HashMap<String,String> params = new HashMap<>();
		// The body is a JSON object with terminalId and portfolio read from the Terminal
		// singleton.
		params.put("terminalId", Terminal.getInstance().getId() );
		params.put("portfolio", Terminal.getInstance().getPortfolio() );
		String body = gson.toJson( params );
		dispatchRequest(loggingService.addSupportKeyTerminal(supportKey, body, headers ), requestListener,
				Void.class, logCommunication );
	}

	public static void recordTransaction(JsonElement transactionObject, RequestListener<Void> requestListener) {
		// Same support-key guard and header signing as addSupportKeyTerminal; the given
		// transaction JSON is forwarded as the body.
		String supportKey = AnyPay.getSavedSupportKey();
		if ( TextUtils.isEmpty( supportKey ) ) {
			if (requestListener != null) requestListener.onRequestFailed( null );
			return;
		}
		final String ts = Long.toString( System.currentTimeMillis() );
		final String tk = CryptoUtility.getSha256HashInHex( supportKey + ":" + CryptoUtility.getSha256HashInHex( supportKey ) + ":" + ts );
		final String h = CryptoUtility.getSha256HashInHex( tk + ":" + ts + ":" + supportKey );
		HashMap<String, String> headers = new HashMap<String, String>(){{ put("Timestamp", ts); put("TerminalKey", tk); put("Hash", h ); }};
		Gson gson = new GsonBuilder()
				.create();
		String body = gson.toJson( transactionObject );
		dispatchRequest(loggingService.recordTransaction(supportKey, body, headers ), requestListener,
			Void.class, logCommunication );
	}

	public static void updateTerminal(CloudPosTerminal terminal, final RequestListener<CloudPosTerminal> requestListener) {
		// Skips any field whose name contains "operator" in any case, e.g. operatorId or
		// currentOperator, when serializing the terminal.
		Gson gson = new GsonBuilder()
				.addSerializationExclusionStrategy( new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						return f.getName().toLowerCase().contains( "operator" );
					}
					@Override
					public boolean shouldSkipClass(Class<?> clazz) { return false; }
				} )
				.create();

		// PUT to the terminal's own id; the reply is parsed into a fresh object of the terminal's
		// class.
		dispatchRequest(service.updateTerminal(
				terminal.getPortfolio(),
				terminal.getId(),
				gson.toJson(terminal),
				terminal.generateAuthenticationHeaders()
		), requestListener, (Class<CloudPosTerminal>)terminal.getClass(), logCommunication);
	}

	public static void registerNewTerminal(CloudPosTerminal terminal, final RequestListener<CloudPosTerminal> requestListener) {
		Gson gson = new GsonBuilder()
				.addSerializationExclusionStrategy( new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes f) {
						return f.getName().toLowerCase().contains( "operator" );
					}

					@Override
					public boolean shouldSkipClass(Class<?> clazz) {
						return false;
					}
				} )
				.create();
		// POST to the portfolio's terminal collection without an id; the created terminal comes
		// back as a fresh object of the passed terminal's class.
		dispatchRequest(service.createTerminal(
				terminal.getPortfolio(),
				gson.toJson(terminal),
				terminal.generateAuthenticationHeaders()
		), requestListener, (Class<CloudPosTerminal>)terminal.getClass(), logCommunication);
	}


	//TRANSACTIONS

	public static void sendReceipt(String target, AnyPayTransaction transaction, final RequestListener requestListener) {
		Log.e("", "Cloud sendReceiptTo not yet implemented.");
	}

	public static void pollForTransaction(final CloudPosTerminal terminal, final RequestListener<AnyPayTransaction> requestListener) {
		// Not logged. A 404 completes with null, and a body is parsed with the AnyPayTransaction
		// post-processing factory.
		dispatchRequest(service.pollForTransaction(
				terminal.getPortfolio(),
				terminal.getId(),
				terminal.generateAuthenticationHeaders()
		), requestListener, AnyPayTransaction.class, false);
	}

	public static void acceptTransaction(final CloudPosTerminal terminal, final AnyPayTransaction transaction, final RequestListener<Void> requestListener) {
		// Sends only uuid and status, with status in its toString form, as a PATCH.
		JsonObject json = new JsonObject();
		json.addProperty("uuid", transaction.getUuid());
		json.addProperty("status", transaction.getStatus().toString());
		Call<String> request = service.acceptTransaction(
				terminal.getPortfolio(),
				terminal.getId(),
				json.toString(),
				terminal.generateAuthenticationHeaders()
		);

		dispatchRequest(request, requestListener, Void.class, logCommunication);
	}

	public static void updateCloudTransaction( final CloudPosTerminal terminal, final AnyPayTransaction transaction, final RequestListener<Void> requestListener) {
		// Wraps the caller's listener so the two event properties set below are removed on either
		// outcome before forwarding; requestListener must therefore be non-null.
		RequestListener<Void> tCallback = new RequestListener<Void>() {
			@Override
			public void onRequestComplete(Void result) {
				LogStream.removeEventProperty("descriptor");
				LogStream.removeEventProperty("transactionID");
				requestListener.onRequestComplete(result);
			}

			@Override
			public void onRequestFailed(MeaningfulError error) {
				LogStream.removeEventProperty("descriptor");
				LogStream.removeEventProperty("transactionID");
				requestListener.onRequestFailed(error);
			}
		};
		// Set before dispatch so that log events during this request carry the descriptor and the
		// transaction id.
		LogStream.addEventProperty("descriptor", TransactionSequenceState.CLOUD_TRANSACTION_UPDATE.getValue());
		LogStream.addEventProperty("transactionID", transaction.getUuid());
		dispatchRequest(service.finishCloudTransaction(
				terminal.getPortfolio(),
				terminal.getId(),
				transaction.serialize(),
				terminal.generateAuthenticationHeaders()
		), tCallback, Void.class, logCommunication);
	}

	public static void pollForMessage(final CloudPosTerminal terminal, final RequestListener<CloudPosTerminalMessage> requestListener) {
		// Not logged, and a 404 completes with null.
		dispatchRequest(service.pollForMessage(
				terminal.getPortfolio(),
				terminal.getId(),
				terminal.generateAuthenticationHeaders()
		), requestListener, CloudPosTerminalMessage.class, false);
	}

	public static void getTransaction(final CloudPosTerminal terminal, final String uuid, final RequestListener<AnyPayTransaction> requestListener) {
		// Looks the transaction up by uuid under the portfolio, without the terminal id; not
		// logged.
		dispatchRequest(service.getTransaction(
				terminal.getPortfolio(),
				uuid,
				terminal.generateAuthenticationHeaders()
		), requestListener, AnyPayTransaction.class, false);
	}

	public static void updateCloudMessage(final CloudPosTerminal terminal, final CloudPosTerminalMessage message, final RequestListener<Void> requestListener) {
		// The message uuid selects the path, and the body is the message's own JSON.
		dispatchRequest(service.updateMessage(
				terminal.getPortfolio(),
				terminal.getId(),
				message.getUuid(),
				message.toJson(),
				terminal.generateAuthenticationHeaders()
		), requestListener, Void.class, logCommunication);
	}

	public static void recordAppTransaction(final CloudPosTerminal terminal, final AnyPayTransaction transaction, final RequestListener<Void> requestListener) {
		// POSTs under the transaction uuid, while updateTransactionWithUUID PUTs to the same path.
		dispatchRequest(service.recordAppTransaction(
				terminal.getPortfolio(),
				transaction.getUuid(),
				transaction.serialize(),
				terminal.generateAuthenticationHeaders()
		), requestListener, Void.class, logCommunication);
	}

	public static void updateTransactionWithUUID(final CloudPosTerminal terminal, final AnyPayTransaction transaction, final RequestListener<Void> requestListener) {
		dispatchRequest(service.updateTransactionWithUUID(
				terminal.getPortfolio(),
				transaction.getUuid(),
				transaction.serialize(),
				terminal.generateAuthenticationHeaders()
		), requestListener, Void.class, logCommunication);
	}

	public static void appendTrace(final CloudPosTerminal terminal, final AnyPayTransaction transaction, boolean flushTraceOnSync) {
		// Fire and forget: failures are ignored and leave the trace in place, so a later call
		// resends it.
		dispatchRequest(service.appendTrace(
				terminal.getPortfolio(),
				transaction.getUuid(),
				transaction.getTrace(),
				terminal.generateAuthenticationHeaders()
		), new RequestListener<Void>() {
			@Override
			public void onRequestComplete(Void result) {
				// The local trace is cleared only after the server accepted it, and only when the
				// caller asked for it.
				if (flushTraceOnSync) {
					transaction.clearTrace();
				}
			}

			@Override
			public void onRequestFailed(MeaningfulError error) {
			}
		}, Void.class, false);
	}

	public static void submitShadowTransaction(CloudPosTerminal terminal, String to, String transaction, final RequestListener<Void> requestListener) {
		// The "to" query is marked encoded, so Retrofit inserts it as given; callers must pass an
		// already URL-encoded value.
		dispatchRequest(service.submitShadowTransaction(
				terminal.getPortfolio(),
				to,
				transaction,
				terminal.generateAuthenticationHeaders()
		), requestListener, Void.class, logCommunication);
	}

	public static void streamToLog(CloudPosTerminal terminal, String data, Boolean realtime) {
		// Returns silently when there is no terminal, Terminal is not initialized, or data is
		// empty.
		if ( terminal == null || !Terminal.isInitialized() ) return;
		if ( TextUtils.isEmpty( data ) ) return;
		// The enableRealtimeRemoteLogging setting forces realtime on; otherwise the caller's value
		// is used, and Retrofit omits the query when it is null.
		if ( Terminal.gacBool("enableRealtimeRemoteLogging", false ) ) realtime = true;
		// No listener is passed, so dispatchRequest only logs nothing and skips parsing; the logs
		// path also trips shouldDiscardRequestBody.
		dispatchRequest(service.streamToLog(
				terminal.getPortfolio(),
				terminal.getId(),
				data,
				realtime,
				terminal.generateAuthenticationHeaders()
		), null, Void.class, false);
	}

	public static void submitDiagnostics(CloudPosTerminal terminal, JsonObject reportJson, final RequestListener<Void> requestListener) {
		// This guard returns without calling requestListener, so a caller waiting on it gets no
		// callback.
		if ( terminal == null || !Terminal.isInitialized() ) return;
		dispatchRequest(service.submitDiagnostics(
				terminal.getPortfolio(),
				terminal.getId(),
				reportJson.toString(),
				terminal.generateAuthenticationHeaders()
		), requestListener, Void.class, false);
	}

	public static void streamToLog(String data, Boolean realtime) {
		// Uses the Terminal singleton, which the other overload rejects when it is null.
		streamToLog( Terminal.getInstance(), data, realtime );
	}

	//Retrofit ENDPOINTS

	private interface LoggingServerWebServiceEndpoint {
		/**
		 * Paths here resolve against LOG_API_BASE_URL and are keyed by support key or device id
		 * instead of by portfolio.
		 */
		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PATCH("supportkey/{supportKey}")
		Call<String> addSupportKeyTerminal(
				@Path("supportKey") String supportKey,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@GET("supportkey/deviceid/{deviceId}")
		Call<String> getSupportKey(
				@Path("deviceId") String deviceID,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@POST("supportkey/{supportKey}/transaction/record")
		Call<String> recordTransaction(
				@Path("supportKey") String supportKey,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);
	}

	/**
	 * Relative paths resolve under API_BASE_URL's trailing path segment, and most are scoped by
	 * portfolio. Bodies are prebuilt JSON strings.
	 */
	private interface WebServiceEndpoint {
		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PUT("{portfolio}/devices/{serial}")
		Call<String> registerCardReader(
				@Path("portfolio") String portfolio,
				@Path("serial") String serialNumber,
				@Query("fromTerminal") String terminal,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@GET("{portfolio}/terminals/{id}")
		Call<String> fetchTerminal(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@HeaderMap Map<String,String> headers
		);

		@POST("terminals")
		Call<String> activateTerminal(
				@Query("activationCode") String activationCode,
				@Query("deviceIdv1_1") String deviceId,
				@HeaderMap Map<String,String> headers
		);

		@GET("terminals/supportkey")
		Call<String> getDeviceIdAssignedTerminal(
				@Query("deviceId") String deviceId,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PUT("{portfolio}/terminals/{id}")
		Call<String> updateTerminal(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@POST("{portfolio}/terminals")
		Call<String> createTerminal(
				@Path("portfolio") String portfolio,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@GET("{portfolio}/transactions/{id}")
		Call<String> getTransaction(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@HeaderMap Map<String,String> headers
		);

		@GET("{portfolio}/terminals/{id}/messages")
		Call<String> pollForMessage(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@HeaderMap Map<String,String> headers
		);

		@GET("{portfolio}/terminals/{id}/transaction")
		Call<String> pollForTransaction(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PUT("{portfolio}/terminals/{id}/transaction")
		Call<String> finishCloudTransaction(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PATCH("{portfolio}/terminals/{id}/transaction")
		Call<String> acceptTransaction(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@POST("{portfolio}/transactions/{uuid}")
		Call<String> recordAppTransaction(
				@Path("portfolio") String portfolio,
				@Path("uuid") String uuid,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PUT("{portfolio}/transactions/{uuid}")
		Call<String> updateTransactionWithUUID(
				@Path("portfolio") String portfolio,
				@Path("uuid") String uuid,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@POST("{portfolio}/transactions/{id}/trace")
		Call<String> appendTrace(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@PUT("{portfolio}/terminals/{id}/messages/{messageId}")
		Call<String> updateMessage(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Path("messageId") String messageId,
				@Body String body,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@POST("{portfolio}/transactions/shadow")
		Call<String> submitShadowTransaction(
				@Path("portfolio") String portfolio,
				@Query( encoded = true, value = "to" ) String to,
				@Body String transaction,
				@HeaderMap Map<String,String> headers
		);

		@POST("{portfolio}/terminals/{id}/logs")
		Call<String> streamToLog(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Body String data,
				@Query("realtime") Boolean realtime,
				@HeaderMap Map<String,String> headers
		);

		@Headers({
				"Content-Type: application/json",
				"Accept-Charset: utf-8"
		})
		@POST("{portfolio}/terminals/{id}/diagnostics")
		Call<String> submitDiagnostics(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@Body String data,
				@HeaderMap Map<String,String> headers
		);

		@DELETE("{portfolio}/terminals/{id}/session")
		Call<String> logoutUser(
				@Path("portfolio") String portfolio,
				@Path("id") String id,
				@HeaderMap Map<String,String> headers
		);
	}

	/**
	 * Writes the body of a rebuilt copy into an okio Buffer and reads it as UTF-8; it is only
	 * called when the body is non-null. An IOException yields the fixed text "did not work", which
	 * is then logged as the body.
	 */
	private static String bodyToString(final Request request){
		try {
			final Request copy = request.newBuilder().build();
			final Buffer buffer = new Buffer();
			copy.body().writeTo(buffer);
			return buffer.readUtf8();
		} catch (final IOException e) {
			return "did not work";
		}
	}
}
