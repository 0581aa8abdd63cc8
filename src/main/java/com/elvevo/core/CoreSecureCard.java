/*
 * Describes a gateway-stored card as a mutable bean. Two references identify it, and email, phone,
 * IP and location fields describe the customer. deviceType and serial record the device, and
 * securityCheck holds an enum setting. Extra data travels as a list of name-value pairs, and the
 * card details travel in a CoreTokenMethod. Nothing here validates or links these fields, so each
 * caller fills in what its request needs; anything left unset stays null.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.SecurityCheck;

import java.util.List;

/**
 * A card stored on the gateway (stored credentials). merchantReference is the merchant's own
 * unique reference for it and cardReference the gateway's; the card itself comes through
 * coreTokenMethod, or from the connected device.
 */
public class CoreSecureCard {

    private String merchantReference;
    private String cardReference;
    private String email;
    private String mobileNumber;
    private String ipAddress;
    private String city;
    private String region;
    private String country;
    private String deviceType;
    private String serial;
    /**
     * Null until set; no default enum value is chosen here.
     */
    private SecurityCheck securityCheck;
    /**
     * Inside this class, the simple name CoreCustomField means the nested static class below, not
     * com.elvevo.core.CoreCustomField. The list therefore holds only the nested type, and code
     * building it elsewhere must import or qualify that type.
     */
    private List<CoreCustomField> customFields;
    private CoreTokenMethod coreTokenMethod;

    public CoreSecureCard() {
    }

    public String getMerchantReference() {
        return merchantReference;
    }

    public void setMerchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public String getCardReference() {
        return cardReference;
    }

    public void setCardReference(String cardReference) {
        this.cardReference = cardReference;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public SecurityCheck getSecurityCheck() {
        return securityCheck;
    }

    public void setSecurityCheck(SecurityCheck securityCheck) {
        this.securityCheck = securityCheck;
    }

    public List<CoreCustomField> getCustomFields() {
        return customFields;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later additions to that list show
     * through getCustomFields.
     */
    public void setCustomFields(List<CoreCustomField> customFields) {
        this.customFields = customFields;
    }

    public CoreTokenMethod getCoreTokenMethod() {
        return coreTokenMethod;
    }

    public void setCoreTokenMethod(CoreTokenMethod coreTokenMethod) {
        this.coreTokenMethod = coreTokenMethod;
    }

    /**
     * A name and value stored with the secure card.
     */
    public static class CoreCustomField {

        private String name;
        private String value;

        /**
         * The only constructor takes no arguments, so name and value start null and must be set
         * through the setters. This differs from the top-level CoreCustomField, which also has a
         * two-argument constructor.
         */
        public CoreCustomField() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
