package com.dorvarex.android.sdk.endpoints.worldnet.models;

/**
 * Body of the gateway's REST call of the same name; the endpoint sends these through the core
 * terminal instead, so the REST form carries no fields of its own.
 */
public class UnrefRefundRequest {
}
