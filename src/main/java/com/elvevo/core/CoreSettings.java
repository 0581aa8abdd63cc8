/*
 * Holds a set of settings: merchant details, EMV applications, CA certificates and revoked CA
 * certificates, EMV tags, tip and tax choices, supported device types, a surcharge percentage, a
 * currency and a map of feature flags. It is a plain bean with direct getters and setters. No
 * collection is copied on the way in or out, so callers share the stored lists and map.
 */
package com.elvevo.core;

import com.elvevo.core.common.ResponseJson;
import com.elvevo.core.common.enums.Currency;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoreSettings extends ResponseJson {
    private CoreMerchantDetails merchantDetails;
    private ArrayList<CoreApplication> applications;
    private ArrayList<CoreCaCertificate> caCertificates;
    /**
     * Has the same element type as caCertificates but is kept as a separate list. Nothing here
     * removes revoked entries from the other list.
     */
    private ArrayList<CoreCaCertificate> revokedCaCertificates;
    private ArrayList<CoreEmvTag> emvTags;
    /**
     * tipList and taxList start as empty lists, so their getters return a list until a setter
     * stores null. The other collections and the feature map stay null until set.
     */
    private ArrayList<CoreSetting> tipList = new ArrayList<CoreSetting>();
    private ArrayList<CoreSetting> taxList = new ArrayList<CoreSetting>();
    private List<String> supportedDeviceTypes;
    private BigDecimal surchargePercentage;
    private Currency currency;
    /**
     * Values are wrapper Booleans, so a lookup returns null both for a missing key and for a key
     * stored with null. Check the value before unboxing.
     */
    private Map<String, Boolean> features;

    public ArrayList<CoreCaCertificate> getRevokedCaCertificates() {
        return revokedCaCertificates;
    }

    public void setRevokedCaCertificates(ArrayList<CoreCaCertificate> revokedCaCertificates) {
        this.revokedCaCertificates = revokedCaCertificates;
    }

    public ArrayList<CoreSetting> getTipList() {
        return tipList;
    }

    public ArrayList<CoreSetting> getTaxList() {
        return taxList;
    }

    public void setTipList(ArrayList<CoreSetting> tipList) {
        this.tipList = tipList;
    }

    public void setTaxList(ArrayList<CoreSetting> taxList) {
        this.taxList = taxList;
    }

    public void setFeatures(Map<String, Boolean> features) {
        this.features = features;
    }

    public Map<String, Boolean> getFeatures() {
        return features;
    }

    public void setMerchantDetails(CoreMerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    public CoreMerchantDetails getMerchantDetails() {
        return merchantDetails;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public ArrayList<CoreApplication> getApplications() {
        return applications;
    }

    public ArrayList<CoreCaCertificate> getCaCertificates() {
        return caCertificates;
    }

    public ArrayList<CoreEmvTag> getEmvTags() {
        return emvTags;
    }

    public void setApplications(ArrayList<CoreApplication> coreApplications) {
        this.applications = coreApplications;
    }

    public void setCaCertificates(ArrayList<CoreCaCertificate> caCerts) {
        this.caCertificates = caCerts;
    }

    public void setEmvTags(ArrayList<CoreEmvTag> emvTags) {
        this.emvTags = emvTags;
    }

    public List<String> getSupportedDeviceTypes() {
        return supportedDeviceTypes;
    }

    public void setSupportedDeviceTypes(List<String> supportedDeviceTypes) {
        this.supportedDeviceTypes = supportedDeviceTypes;
    }

    public BigDecimal getSurchargePercentage() {
        return surchargePercentage;
    }

    public void setSurchargePercentage(BigDecimal surchargePercentage) {
        this.surchargePercentage = surchargePercentage;
    }

}
