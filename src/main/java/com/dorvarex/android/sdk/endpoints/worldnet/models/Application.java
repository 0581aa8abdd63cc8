package com.dorvarex.android.sdk.endpoints.worldnet.models;

/**
 * An EMV application the terminal accepts, as listed in the downloaded terminal settings.
 */
public class Application {
    public String aid;
    public String name;
}
