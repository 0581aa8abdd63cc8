/*
 * Plain holder of a merchant's name, address, city, country and phone; only the address has an
 * accessor pair.
 */
package com.dorvarex.android.sdk.endpoints.worldnet.models;

/**
 * Merchant details from the downloaded terminal settings.
 */
public class Merchant {
    private String name;
    private String address;
    private String city;
    private String country;
    private String phone;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
