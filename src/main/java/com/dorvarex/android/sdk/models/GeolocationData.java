package com.dorvarex.android.sdk.models;

import java.io.Serializable;

/**
 * Where the device was when a transaction was made. Latitude and longitude are "0" when unknown.
 */
public class GeolocationData implements Serializable {
    public String gecodedLocation;
    public String latitude;
    public String longitude;
}
