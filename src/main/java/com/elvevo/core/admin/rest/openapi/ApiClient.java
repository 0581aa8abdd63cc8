package com.elvevo.core.admin.rest.openapi;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services of the gateway API. The OkHttp builder, base URL, timeout and
 * bearer token can change between calls; every createService builds the client from their
 * current values.
 */
public class ApiClient {
    private static final String DEFAULT_BASE_URL = "http://localhost/";

    private final String authName;
    private final OkHttpClient.Builder okBuilder;
    private final JSON json;
    private String baseUrl = DEFAULT_BASE_URL;
    private int connectionTimeout = 30000;
    private String bearerToken;

    /**
     * @param authName name of the authentication scheme; "Bearer" sends the token set by
     *                 setBearerToken as "Authorization: Bearer &lt;token&gt;"
     */
    public ApiClient(String authName) {
        this.authName = authName;
        this.json = new JSON();
        this.okBuilder = new OkHttpClient.Builder();
        okBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // A request that carries its own Authorization header (the token request) keeps
                // it; without a token nothing is added.
                if (bearerToken == null || request.header("Authorization") != null) {
                    return chain.proceed(request);
                }
                return chain.proceed(request.newBuilder()
                        .header("Authorization", ApiClient.this.authName + " " + bearerToken).build());
            }
        });
    }

    public OkHttpClient.Builder getOkBuilder() {
        return okBuilder;
    }

    public JSON getJSON() {
        return json;
    }

    /**
     * @param baseUrl URL all service paths are relative to; it should end with "/"
     */
    public ApiClient setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Sets the connect, read and write timeouts of the next services.
     *
     * @param connectionTimeout timeout in milliseconds
     */
    public ApiClient setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    /**
     * @param bearerToken token to send, or null to send none
     */
    public ApiClient setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
        return this;
    }

    public <S> S createService(Class<S> serviceClass) {
        OkHttpClient client = okBuilder
                .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new DateQueryConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(json.getGson()))
                .build()
                .create(serviceClass);
    }

    /**
     * Writes Date path and query parameters in ISO 8601, as the JSON bodies carry them.
     */
    private static class DateQueryConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != Date.class) {
                return null;
            }
            return new Converter<Date, String>() {
                @Override
                public String convert(Date value) {
                    return ISO8601Utils.format(value, true);
                }
            };
        }
    }
}
