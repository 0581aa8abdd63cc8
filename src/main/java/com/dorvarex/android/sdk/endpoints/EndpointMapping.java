package com.dorvarex.android.sdk.endpoints;

/**
 * The gateway that a login maps to, as the mapping service returns it (read by Gson).
 */
public class EndpointMapping {
    public String provider;
    public String url;
}
