/*
 * Holds fixed merchant contact details. Every field is set once by the constructor and there are
 * no setters, so an instance cannot change after it is built.
 */
package com.elvevo.core;

/**
 * The merchant's name, address and phone from the terminal settings. The address lines are
 * line 1, line 2 and the postal code.
 */
public class CoreMerchantDetails {

    private String name;
    private String city;
    private String address1;
    private String address2;
    private String address3;
    private String country;
    private String phone;

    /**
     * Stores each argument as passed, nulls included. The named parameters map to differently
     * named fields: postalCode becomes address3 and telephone becomes phone, so callers reading
     * the getters must use those names.
     */
    public CoreMerchantDetails(String name, String city, String line1, String line2, String postalCode,
                               String country, String telephone) {
        this.name = name;
        this.city = city;
        this.address1 = line1;
        this.address2 = line2;
        this.address3 = postalCode;
        this.country = country;
        this.phone = telephone;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }
}
