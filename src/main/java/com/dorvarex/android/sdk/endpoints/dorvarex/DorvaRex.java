/*
 * Builds Retrofit clients for the DorvaRex API and wraps three of its calls (endpoint-mapping
 * lookup, diagnostics upload and device registration) in static methods that report back through a
 * RequestListener. Each submit method calls createWebService, which reuses one
 * OkHttpClient.Builder and one Retrofit.Builder held in static fields, so every service gets the
 * same logging interceptor, timeouts and converters. Requests run asynchronously through enqueue,
 * and the Retrofit callback turns the outcome into onRequestComplete or onRequestFailed.
 */
package com.dorvarex.android.sdk.endpoints.dorvarex;

import android.util.Log;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.endpoints.EndpointMapping;
import com.dorvarex.android.sdk.hacks.RetrofitNullOnEmptyConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public abstract class DorvaRex {

    /**
     * Every path in WebServiceEndpoint starts with '/', which Retrofit resolves against the host
     * root, so only the scheme and host of this URL take effect.
     */
    public static final String API_BASE_URL = "https://api.dorvarex.com/";

    // logging definitions
    private static HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        // Each line is rewritten before it reaches Logcat: a pass parameter after '?' or '&' keeps
        // its prefix but loses its value up to the next '&' or whitespace, e.g. '?login=a&pass=xyz
        // HTTP/1.1' is logged as '?login=a&pass=**** HTTP/1.1'.
        @Override
        public void log(String message) {
            // keep the password query parameter out of the log
            Log.i("OkHttp", message.replaceAll("([?&])pass=[^&\\s]*", "$1pass=****"));
        }
    });
    /**
     * Shared by all createWebService calls, so the interceptor and timeouts set on it build up on
     * this one builder instead of on a fresh one per call.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    /**
     * Lenient mode lets Gson accept responses that are not strict JSON, such as unquoted names or
     * single-quoted strings.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * Retrofit asks converter factories in the order they are added, so
     * RetrofitNullOnEmptyConverterFactory gets the first chance at each body before Gson.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(new RetrofitNullOnEmptyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create(gson));

    public static <S> S createWebService(Class<S> serviceClass){

        // BASIC logs the request line and the response status line, and for the GET lookup that
        // line holds the login and pass query parameters, which is why the logger above masks
        // pass.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Without this check, every call would add the interceptor to the static builder again,
        // and each request would be logged once per earlier call.
        if (!httpClient.interceptors().contains(logging)) {
            httpClient.addInterceptor(logging);
        }

        // Builds a new OkHttpClient each time from the shared builder, with 60-second read and
        // write timeouts, and installs it on the shared Retrofit builder.
        builder.client(httpClient.readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build());

        Retrofit retrofit = builder.build();

        // serviceClass must be an interface; Retrofit generates a proxy that turns its annotated
        // methods into HTTP calls.
        return retrofit.create(serviceClass);
    }

    /**
     * Requests the endpoint mapping for the given login and password.
     * Callback eventually called with EndpointMapping.
     *
     * @param loginName
     * @param password
     * @param callback
     */
    public static void submitEndpointMappingRequest(String loginName,
                                                    String password,
                                    final RequestListener<EndpointMapping> callback) {

        WebServiceEndpoint service = createWebService(WebServiceEndpoint.class);

        Call<EndpointMapping> call = service.getEndpointMappingForCreds(loginName, password);

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread.
        call.enqueue(new Callback<EndpointMapping>() {
            @Override
            public void onResponse(Call<EndpointMapping> call, Response<EndpointMapping> response) {

                // The try also covers the listener calls, so an exception thrown from
                // onRequestComplete is caught and the same listener then receives onRequestFailed
                // as well.
                try {

                    if (null != response) {
                        // A 2xx response hands the converted body, which can be null, straight to
                        // the listener; other statuses become a MeaningfulError such as 'Server
                        // response 401 Unauthorized'.
                        if (response.isSuccessful()) {
                            callback.onRequestComplete(response.body());
                        } else if (response.code() == 204) {
                            callback.onRequestComplete(null);
                        } else {
                            callback.onRequestFailed(new MeaningfulError("Server response " + response.code() + " " + response.message()));
                        }
                    } else {
                        callback.onRequestFailed(new MeaningfulError("Server error " + response.code() + " " + response.message()));
                    }

                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                    callback.onRequestFailed(new MeaningfulError("Exception: " + e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<EndpointMapping> call, Throwable t) {

                // Retrofit reports I/O failures here; the listener gets the throwable's localized
                // message, or a fixed text when no throwable is supplied.
                if (t != null) {
                    callback.onRequestFailed(new MeaningfulError(t.getLocalizedMessage()));
                } else {
                    callback.onRequestFailed(new MeaningfulError("General Network Error"));
                }
            }
        });

    }

    /**
     * Reports only success or failure: the listener is raw-typed and always receives null on a 2xx
     * status, whatever the body holds.
     */
    public static void submitDiagnostics(JsonObject diagnosticsPayload, final RequestListener callback){
        WebServiceEndpoint service = createWebService(WebServiceEndpoint.class);

        Call<EndpointMapping> call = service.submitDiagnostics(diagnosticsPayload);

        call.enqueue(new Callback<EndpointMapping>() {
            @Override
            public void onResponse(Call<EndpointMapping> call, Response<EndpointMapping> response) {

                try {

                    if (null != response) {
                        if (response.isSuccessful()) {
                            callback.onRequestComplete(null);
                        } else {
                            callback.onRequestFailed(new MeaningfulError("Server response " + response.code() + " " + response.message()));
                        }
                    } else {
                        callback.onRequestFailed(new MeaningfulError("Server error " + response.code() + " " + response.message()));
                    }

                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                    callback.onRequestFailed(new MeaningfulError("Exception: " + e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<EndpointMapping> call, Throwable t) {

                if (t != null) {
                    callback.onRequestFailed(new MeaningfulError(t.getLocalizedMessage()));
                } else {
                    callback.onRequestFailed(new MeaningfulError("General Network Error"));
                }
            }
        });

    }

    /**
     * Same flow as submitDiagnostics: Gson serializes the request object into the POST body, and a
     * 2xx status completes the listener with null.
     */
    public static void submitDeviceRegistrationRequest(DeviceRegistrationRequest deviceRegistrationRequest, final RequestListener callback){

        WebServiceEndpoint service = createWebService(WebServiceEndpoint.class);

        Call<EndpointMapping> call = service.submitDeviceRegistrationRequest(deviceRegistrationRequest);

        call.enqueue(new Callback<EndpointMapping>() {
            @Override
            public void onResponse(Call<EndpointMapping> call, Response<EndpointMapping> response) {

                try {

                    if (null != response) {
                        if (response.isSuccessful()) {
                            callback.onRequestComplete(null);
                        } else {
                            callback.onRequestFailed(new MeaningfulError("Server response " + response.code() + " " + response.message()));
                        }
                    } else {
                        callback.onRequestFailed(new MeaningfulError("Server error " + response.code() + " " + response.message()));
                    }

                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                    callback.onRequestFailed(new MeaningfulError("Exception: " + e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<EndpointMapping> call, Throwable t) {

                if (t != null) {
                    callback.onRequestFailed(new MeaningfulError(t.getLocalizedMessage()));
                } else {
                    callback.onRequestFailed(new MeaningfulError("General Network Error"));
                }
            }
        });

    }

    private interface WebServiceEndpoint {

        /**
         * Fetches the endpoint mapping for the given credentials.
         *
         * @param login
         * @param pass
         * @return
         */
        @Headers({
                  "Content-Type: application/json",
                  "Accept-Charset: utf-8"
                 })
        @GET("/api/endpoints")
        Call<EndpointMapping> getEndpointMappingForCreds(@Query("login") String login, @Query("pass") String pass);

        /**
         * Submits a device registration request.
         * @param request
         * @return
         */
        @POST("/api/deviceregistry")
        Call<EndpointMapping> submitDeviceRegistrationRequest(@Body DeviceRegistrationRequest request);

        // post diagnostics
        @POST("/api/diagnostics")
        Call<EndpointMapping> submitDiagnostics(@Body JsonObject diagnosticsPayload);


    }

}
