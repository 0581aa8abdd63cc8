/*
 * Records OkHttp calls as HTTPSession objects at the detail the level allows. At NONE a call
 * passes straight through. Otherwise the session is filled from the request, the call proceeds,
 * and the response code, headers and body are added. The session then goes to the Logger once per
 * call, after the response or the IOException.
 */
package com.dorvarex.android.sdk.logging;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * OkHttp interceptor that records each request and its response as an HTTPSession and hands it
 * to its Logger once the response (or the failure) is in.
 */
public class LoggingInterceptor implements Interceptor {

    public interface Logger {
        void log(HTTPSession session);

        /**
         * @return true to leave the request body of this call out of the record (secrets, card data)
         */
        boolean shouldDiscardRequestBody(HttpUrl url, String method);
    }

    public enum Level {
        /** Nothing is recorded. */
        NONE,
        /** Request line and response code. */
        BASIC,
        /** BASIC plus the headers. */
        HEADERS,
        /** HEADERS plus the bodies. */
        BODY
    }

    private final Logger logger;
    /**
     * Volatile so a setLevel from another thread is seen by calls that start afterwards.
     */
    private volatile Level level = Level.NONE;

    public LoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public LoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once so one call keeps a single level even if setLevel runs meanwhile.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        HTTPSession session = new HTTPSession();
        session.url = request.url().toString();
        session.method = request.method();
        Connection connection = chain.connection();
        // chain.connection() is null when this runs as an application interceptor, so http/1.1 is
        // reported then.
        session.protocol = connection != null ? connection.protocol().toString() : "http/1.1";

        if (logHeaders) {
            session.requestHeaders = toMap(request.headers());
            RequestBody requestBody = request.body();
            // The body's content type may be missing from the request's own headers, so it is
            // added here and replaces any Content-Type already copied.
            if (requestBody != null && requestBody.contentType() != null) {
                session.requestHeaders.put("Content-Type", requestBody.contentType().toString());
            }
        }
        // The logger's veto is asked only at BODY level and only when there is a body.
        if (logBody && request.body() != null && !logger.shouldDiscardRequestBody(request.url(), request.method())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            session.requestBody = buffer.readString(charsetOf(request.body().contentType()));
        }

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // A failed call keeps a null responseCode and the error text as its response, and is
            // logged before the exception is rethrown.
            session.response = "HTTP FAILED: " + e;
            logger.log(session);
            throw e;
        }

        session.responseCode = response.code();
        if (logHeaders) {
            session.responseHeaders = toMap(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null) {
            BufferedSource source = responseBody.source();
            // Buffering the whole body and reading a clone of the buffer leaves the bytes for the
            // caller to consume, but holds the full body in memory.
            source.request(Long.MAX_VALUE);
            session.response = source.getBuffer().clone().readString(charsetOf(responseBody.contentType()));
        }
        logger.log(session);
        return response;
    }

    private static HashMap<String, String> toMap(Headers headers) {
        HashMap<String, String> map = new HashMap<>();
        // A header name that repeats keeps only its last value.
        for (int i = 0; i < headers.size(); i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }

    private static Charset charsetOf(MediaType contentType) {
        // A missing content type, or one without a charset, decodes as UTF-8.
        Charset charset = contentType != null ? contentType.charset(StandardCharsets.UTF_8) : null;
        return charset != null ? charset : StandardCharsets.UTF_8;
    }
}
