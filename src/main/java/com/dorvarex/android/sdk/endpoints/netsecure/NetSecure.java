/*
 * Sends session log lines and app-login notices to the NetSecure server through Retrofit. A static
 * service instance, built when the class loads, carries the streamLogEntry overloads, which do not
 * report back, while registerAppLogin builds its own service and reports the outcome to a
 * RequestListener. Both go through createWebService, which shares one OkHttpClient.Builder and one
 * Retrofit.Builder with 60-second read and write timeouts.
 */
package com.dorvarex.android.sdk.endpoints.netsecure;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.diagnostics.AppDiagnostics;
import com.dorvarex.android.sdk.endpoints.EndpointMapping;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public abstract class NetSecure {

    public static final String API_BASE_URL = "https://labs.netsecure.ca/";

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    /**
     * Bodies are converted with a default Gson instance; no interceptor is added to this client.
     */
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Static fields initialize in textual order, so httpClient and builder must stay declared
     * above this field or createWebService would run on null builders during class loading.
     */
    public static WebServiceEndpoint service = createWebService(WebServiceEndpoint.class);

    public static <S> S createWebService(Class<S> serviceClass) {

        builder.client(httpClient.readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build());
        Retrofit retrofit = builder.build();

        return retrofit.create(serviceClass);
    }

    /**
     * The shorter overloads pass null down to the four-argument form, which fills in the defaults.
     */
    public static void streamLogEntry(String entry, String sessionId) {
        streamLogEntry(entry, sessionId, null);
    }

    public static void streamLogEntry(String entry, String sessionId, String logType) {
        streamLogEntry(entry, sessionId, logType, null);
    }

    public static void streamLogEntry(String entry, String sessionId, String logType, String color) {

        // A missing type is sent as 'default', so the server always receives a type parameter.
        if (logType == null) {
            logType = "default";
        }

        Call<Void> call;
        // Without a color the three-parameter streamLog is used and no color parameter appears,
        // e.g. ('boot', 'abc', null, null) posts to /sessionlog/?id=abc&type=default.
        if (color == null) {
            call = service.streamLog(entry, sessionId, logType);
        } else {
            call = service.streamLog(entry, sessionId, logType, color);
        }

        // The outcome is read but not acted on, so the caller never learns whether the entry
        // arrived.
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                response.message();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.getMessage();
            }
        });

    }

    /**
     * Login and password go out as query parameters; a 2xx status forwards the mapped body, other
     * statuses become 'Server response <code> <message>', and network failures give their
     * localized message.
     */
    public static void registerAppLogin(String loginName,
                                        String password,
                                        final RequestListener<EndpointMapping> callback){

        // Builds a fresh service instead of reusing the static one, and with it a new
        // OkHttpClient.
        WebServiceEndpoint service = createWebService(WebServiceEndpoint.class);

        Call<EndpointMapping> call = service.registerAppLogin(loginName, password);

        call.enqueue(new Callback<EndpointMapping>() {
            @Override
            public void onResponse(Call<EndpointMapping> call, Response<EndpointMapping> response) {

                // An exception from the listener's own onRequestComplete lands in this catch, so
                // the listener can also receive onRequestFailed.
                try {

                    if (null != response) {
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

                if (t != null) {
                    callback.onRequestFailed(new MeaningfulError(t.getLocalizedMessage()));
                } else {
                    callback.onRequestFailed(new MeaningfulError("General Network Error"));
                }
            }
        });

    }

    /**
     * All three streamLog variants post to one path; the String body goes through Gson, so it is
     * sent as a quoted JSON string, e.g. hi becomes "hi".
     */
    private interface WebServiceEndpoint{
        @POST("/sessionlog/")
        Call<Void> streamLog(@Body String entry, @Query("id") String sessionId);

        @POST("/sessionlog/")
        Call<Void> streamLog(@Body String entry, @Query("id") String sessionId, @Query("type") String logType);

        @POST("/sessionlog/")
        Call<Void> streamLog(@Body String entry, @Query("id") String sessionId, @Query("type") String logType, @Query("color") String color);

        /**
         * Uploads the given AppDiagnostics object to the NetSecure server.
         * @return
         */
        @POST("/api/logs")
        Call<EndpointMapping> submitLogfile(@Body AppDiagnostics diagnostics);

        /**
         * Given username and password, tells the server that the requesting app has logged in.
         * @param login
         * @param pass
         * @return
         */
        @Headers({
                  "Content-Type: application/json",
                  "Accept-Charset: utf-8"
                 })
        @POST("/api/login")
        Call<EndpointMapping> registerAppLogin(@Query("login")String login, @Query("pass") String pass);

        /**
         * Given a login and password, reports app usage to the server.
         * @param login
         * @param pass
         * @return
         */
        @POST("/api/usage")
        Call<EndpointMapping> registerAppUsage(@Query("login") String login, @Query("pass") String pass);
    }

}
