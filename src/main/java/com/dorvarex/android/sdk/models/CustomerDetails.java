/*
 * Holds a customer's email address and phone number as a serializable bean with plain getters and
 * setters. The no-argument constructor leaves both null, and the fields are protected so
 * subclasses can reach them.
 */
package com.dorvarex.android.sdk.models;

import java.io.Serializable;

/**
 * Contact details of the customer, used for receipts.
 */
public class CustomerDetails implements Serializable {
    protected String emailAddress;
    protected String phoneNumber;

    public CustomerDetails() {
    }

    public CustomerDetails(String emailAddress, String phoneNumber) {
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
