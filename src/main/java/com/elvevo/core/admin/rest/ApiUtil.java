/*
 * Builds and runs REST calls through one static, shared client that adds version, integration ID
 * and user-agent headers to each request. `createService` reconfigures that client with a TLS 1.2
 * socket factory, the terminal's URL, the timeout and the current token before creating a service.
 * `validateApiKey` gets a new access token with Basic auth whenever the stored one is missing or
 * older than its lifetime, and should run before other calls so that they carry a fresh bearer
 * token. `execute` logs the request with card numbers masked, runs the call synchronously, logs
 * the response and turns a non-success status into `ApiException`.
 */
package com.elvevo.core.admin.rest;

import com.google.gson.internal.LinkedTreeMap;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.admin.AdminLogger;
import com.elvevo.core.admin.rest.openapi.ApiClient;
import com.elvevo.core.admin.rest.openapi.JSON;
import com.elvevo.core.admin.rest.openapi.api.TokensApi;
import com.elvevo.core.admin.rest.openapi.model.AccessToken;
import com.elvevo.core.common.enums.LogLevel;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Call;

public class ApiUtil {
    private static PlatformInterface platform;
    private static final String LOG_REQUEST = "Request | Method: %s | URL: %s | Body: %s";
    private static final String LOG_RESPONSE = "Response | HTTP Code: %s | Body: %s";

    /**
     * Every service shares this single client, so the base URL, timeout and token from the most
     * recent `createService` call apply to all later requests.
     */
    private static final ApiClient bearer = new ApiClient("Bearer");
    private static String integrationId = "";

    static {
        // The headers are added again on each request, so the integration ID is read when the
        // request is sent, not when the client is built.
        bearer.getOkBuilder().addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        builder.addHeader("X-SDK-Version", "1_6_3");
                        builder.addHeader("X-Integration-ID", getIntegrationId());
                        builder.addHeader("User-Agent", getUserAgentString());
                        return chain.proceed(builder.build());
                    }
                }
        );
    }

    public static void cleanApiKey() {
        // An empty token makes `isTokenExpiredOrNull` return true, so the next `validateApiKey`
        // authenticates again.
        accessToken = new AccessToken();
    }

    /**
     * Produces a fixed name and version, followed by the platform's user agent in parentheses only
     * after `setPlatform` has stored a platform.
     */
    private static String getUserAgentString() {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("GoChip");
        stringBuilder.append('/');
        stringBuilder.append("1_6_3");
        if (null != platform) {
            stringBuilder.append(" (");
            stringBuilder.append(platform.getUserAgent());
            stringBuilder.append(")");
        }
        return stringBuilder.toString();
    }

    private static final String BASIC_REQUEST = "Basic %s";
    private static final JSON json = new JSON();
    private static AccessToken accessToken = new AccessToken();
    private static Date accessTokenIssuedAt;

    static AccessToken getAccessToken() {
        return accessToken;
    }

    private static String getToken() {
        if (accessToken == null || CoreUtil.isNullOrEmpty(accessToken.getToken())) {
            return null;
        } else {
            return accessToken.getToken();
        }
    }

    /**
     * The expiry is counted in hours from the time the token was stored; for example, a token
     * issued at 10:00 with `expiresIn` 2 counts as expired after 12:00.
     */
    private static boolean isTokenExpiredOrNull() {
        if (getToken() == null || accessTokenIssuedAt == null || accessToken.getExpiresIn() == null) {
            return true;
        }

        Calendar issuedAt = Calendar.getInstance();
        issuedAt.setTime(accessTokenIssuedAt);
        issuedAt.add(Calendar.HOUR_OF_DAY, accessToken.getExpiresIn());

        return ParserUtil.now().after(issuedAt.getTime());
    }

    private static void log(Call<?> call) {
        // The request body is read from a clone, so the call that `execute` goes on to run is left
        // as it was.
        Call<?> clonedCall = call.clone();
        Buffer buffer = new Buffer();
        String body;
        try {
            if (clonedCall.request() != null && clonedCall.request().body() != null)
                clonedCall.request().body().writeTo(buffer);
        } catch (Exception e) {
            // ignore
        }
        // When writing the body fails or there is no body, the buffer stays empty and an empty
        // body is logged.
        body = buffer.readUtf8();
        maskRequest(clonedCall, body);
    }

    /**
     * Parses the body as a JSON object so that card numbers can be masked; a body that is empty or
     * cannot be parsed is logged without changes.
     */
    private static void maskRequest(Call<?> clonedCall, String body) {
        if (CoreUtil.isNullOrEmpty(body)) {
            AdminLogger.getInstance().log(String.format(LOG_REQUEST, clonedCall.request().method(), clonedCall.request().url(), body), LogLevel.LEVEL_FULL);
            return;
        }

        try {
            LinkedTreeMap<String, Object> parsedBody = fromJson(body, LinkedTreeMap.class);
            iterateAndMask(parsedBody);
            AdminLogger.getInstance().log(String.format(LOG_REQUEST, clonedCall.request().method(), clonedCall.request().url(), toJson(parsedBody)), LogLevel.LEVEL_FULL);
        } catch (Exception e) {
            AdminLogger.getInstance().log(String.format(LOG_REQUEST, clonedCall.request().method(), clonedCall.request().url(), body), LogLevel.LEVEL_FULL);
        }
    }

    /**
     * Recurses into nested objects and into objects held in lists; values in nested lists that are
     * not objects are left as they are.
     */
    private static <K, V> void iterateAndMask(Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() instanceof LinkedTreeMap) {
                iterateAndMask((Map<K, V>) entry.getValue());
            } else if (entry.getValue() instanceof List) {
                for (Object item : (List<?>) entry.getValue()) {
                    if (item instanceof LinkedTreeMap) {
                        iterateAndMask((Map<K, V>) item);
                    }
                }
            } else if ("cardNumber".equals(entry.getKey())) {
                // Replacing a value during iteration changes no keys, so iterating the entry set
                // stays valid.
                entry.setValue((V) CoreUtil.maskString(4, 4, (String) entry.getValue()));
            }
        }
    }

    private static void log(retrofit2.Response<?> response) {
        // Access tokens are not written to the log
        Object body = response.body() instanceof AccessToken ? "***" : response.body();
        AdminLogger.getInstance().log(String.format(LOG_RESPONSE, response.code(), toJson(body)), LogLevel.LEVEL_FULL);
    }

    /**
     * The timestamp is taken after the response arrives, so a token's lifetime is counted from
     * receipt, not from the request.
     */
    static void validateApiKey(CoreTerminal terminal)
            throws Exception {
        if (isTokenExpiredOrNull()) {
            TokensApi service = ApiUtil.createService(terminal, TokensApi.class);
            accessToken = execute(service.authenticate(String.format(BASIC_REQUEST, terminal.getApiKey())));
            accessTokenIssuedAt = ParserUtil.now();
            bearer.setBearerToken(accessToken.getToken());
        }
    }

    static void setSocketFactory() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore initializes the factory with the platform's default trusted
            // certificates; the first manager is cast to `X509TrustManager`.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            bearer.getOkBuilder().sslSocketFactory(sslSocketFactory, trustManager);
        } catch (Exception e) {
            // On failure, only the message is logged, and the builder keeps whatever socket
            // factory it had before.
            AdminLogger.getInstance().log(e.getMessage(), LogLevel.LEVEL_ERROR);
        }
    }

    /**
     * Because this attaches the token that is stored right now, services created before
     * `validateApiKey` refreshes the token still send the old one.
     */
    static <S> S createService(CoreTerminal terminal, Class<S> serviceClass) {
        setSocketFactory();
        setIntegrationId(terminal.getIntegrationId());
        ApiClient clientToUse = bearer
                .setBaseUrl(terminal.getUrl())
                .setConnectionTimeout(RestConnector.getConnectionTimeout())
                .setBearerToken(accessToken.getToken());

        return clientToUse.createService(serviceClass);
    }

    static <T> T execute(Call<T> call) throws Exception {
        log(call);
        retrofit2.Response<T> response = call.execute();
        log(response);
        if (!response.isSuccessful()) {
            String errorMessage = null != response.errorBody() ? response.errorBody().string() : "No response message";
            throw new ApiException(errorMessage);
        }
        // A successful response with no body returns null.
        return response.body();
    }

    static <T> T fromJson(String json, Class<T> classOfT) {
        return ApiUtil.json.getGson().fromJson(json, classOfT);
    }

    static String toJson(Object src) {
        return ApiUtil.json.getGson().toJson(src);
    }

    static void setPlatform(final PlatformInterface im_platform) {
        // A null argument is ignored, so a platform cannot be cleared once it has been set.
        if (null != im_platform) {
            platform = im_platform;
        }
    }

    static String getIntegrationId() {
        // Null or empty IDs both become "", so the header always gets a string value.
        if (CoreUtil.isNullOrEmpty(integrationId)) {
            return "";
        }
        return integrationId;
    }

    static void setIntegrationId(String integrationIdValue) {
        integrationId = integrationIdValue;
    }
}
