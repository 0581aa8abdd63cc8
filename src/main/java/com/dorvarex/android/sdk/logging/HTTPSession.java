package com.dorvarex.android.sdk.logging;

import java.util.Map;

/**
 * One HTTP request and its response, as recorded by LoggingInterceptor. responseCode is null
 * while no response has been received.
 */
public class HTTPSession {
    public String url;
    public String method;
    public String protocol;
    public Map<String, String> requestHeaders;
    public String requestBody;
    public Integer responseCode;
    public Map<String, String> responseHeaders;
    public String response;
}
