/*
 * Holds terminal settings in the shape the gateway's REST settings call returns. It is filled only
 * through its setters and exposes no getters. It groups feature flags for signature bypass, keyed
 * and fallback entry, tax, tip, unreferenced refunds, AVS, settlement, receipts and secure-card
 * checks. It also holds the accepted EMV applications, the current and revoked CA certificates,
 * the currency, the merchant, the EMV tags and the tax and tip lists.
 */
package com.dorvarex.android.sdk.endpoints.worldnet.models;

import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.util.TLV;

import java.util.ArrayList;

/**
 * Terminal settings as the gateway's REST settings call returns them.
 */
public class WorldnetTerminalSettings {
    /**
     * Each flag is false until its setter runs, so an object that was never filled turns every one
     * of these features off.
     */
    private boolean allowCardholderSignatureBypass;
    private boolean allowKeyed;
    private boolean allowMsrFallback;
    private boolean allowTax;
    private boolean allowTip;
    private boolean allowUnreferenced;
    /**
     * AVS is set by two separate flags: whether it is enabled and whether it is compulsory.
     */
    private boolean avsCompulsory;
    private boolean avsEnabled;
    private boolean enableAutomaticSettle;
    private boolean enableCardHolderReceipt;
    private boolean forceSecureCardValidation;
    private boolean validateSecureCardSecurity;
    /**
     * A plain string, unlike the TerminalType enum that Account uses.
     */
    private String type;
    /**
     * Each entry pairs an EMV application id with its display name.
     */
    private ArrayList<Application> applications;
    private ArrayList<String> caCertificates;
    /**
     * Kept apart from the CA certificates above, as plain strings.
     */
    private ArrayList<String> revokedCaCertificates;
    private String currency;
    /**
     * Uses the Merchant model, whose other fields have no accessors.
     */
    private Merchant merchantDetails;
    private ArrayList<TLV> emvTags;
    /**
     * Already in SDK line-item form, unlike the core settings that the configuration manager
     * converts.
     */
    private ArrayList<TaxLineItem> taxList;
    private ArrayList<TipLineItem> tipList;

    /**
     * Setters only; the object is written here and read nowhere in this class.
     */
    public void setAllowCardholderSignatureBypass(boolean value) { this.allowCardholderSignatureBypass = value; }

    public void setAllowKeyed(boolean value) { this.allowKeyed = value; }

    public void setAllowMsrFallback(boolean value) { this.allowMsrFallback = value; }

    public void setAllowTax(boolean value) { this.allowTax = value; }

    public void setAllowTip(boolean value) { this.allowTip = value; }

    public void setAllowUnreferenced(boolean value) { this.allowUnreferenced = value; }

    public void setAvsCompulsory(boolean value) { this.avsCompulsory = value; }

    public void setAvsEnabled(boolean value) { this.avsEnabled = value; }

    public void setEnableAutomaticSettle(boolean value) { this.enableAutomaticSettle = value; }

    public void setEnableCardHolderReceipt(boolean value) { this.enableCardHolderReceipt = value; }

    public void setForceSecureCardValidation(boolean value) { this.forceSecureCardValidation = value; }

    public void setValidateSecureCardSecurity(boolean value) { this.validateSecureCardSecurity = value; }

    public void setType(String type) { this.type = type; }

    public void setApplications(ArrayList<Application> applications) { this.applications = applications; }

    public void setCaCertificates(ArrayList<String> caCertificates) { this.caCertificates = caCertificates; }

    public void setRevokedCaCertificates(ArrayList<String> revokedCaCertificates) { this.revokedCaCertificates = revokedCaCertificates; }

    public void setCurrency(String currency) { this.currency = currency; }

    public void setMerchantDetails(Merchant merchantDetails) { this.merchantDetails = merchantDetails; }

    public void setEmvTags(ArrayList<TLV> emvTags) { this.emvTags = emvTags; }

    public void setTaxList(ArrayList<TaxLineItem> taxList) { this.taxList = taxList; }

    public void setTipList(ArrayList<TipLineItem> tipList) { this.tipList = tipList; }
}
