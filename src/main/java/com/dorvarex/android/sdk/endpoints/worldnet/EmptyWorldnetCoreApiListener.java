package com.dorvarex.android.sdk.endpoints.worldnet;

/**
 * The listener the core terminal is created with: the endpoint registers its own listener for
 * each request, so this one ignores everything.
 */
public class EmptyWorldnetCoreApiListener extends WorldnetCoreApiListenerBase {

    public EmptyWorldnetCoreApiListener() {
        super("Empty");
    }
}
