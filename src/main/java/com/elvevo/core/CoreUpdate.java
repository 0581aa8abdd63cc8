/*
 * Names a processed transaction by uniqueRef and carries changes for it; with no no-argument
 * constructor, uniqueRef is passed in at creation, though setUniqueRef can later replace it with
 * anything, null included.
 */
package com.elvevo.core;

/**
 * Changes to a processed transaction: the cardholder signature, an e-mail address or mobile
 * number to send the receipt to, and a tip.
 */
public class CoreUpdate {

    private String uniqueRef;
    private String email;
    private String mobile;
    /**
     * Holds the CoreSignature object itself, not its text; since adding a point clears its cached
     * text, strokes added after setSignature still appear when its getSignature runs.
     */
    private CoreSignature signature;
    private CoreTip tip;

    public CoreUpdate(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    /**
     * email and mobile are stored as given; nothing checks their format.
     */
    public CoreUpdate(String uniqueRef, String email, String mobile) {
        this.uniqueRef = uniqueRef;
        this.email = email;
        this.mobile = mobile;
    }

    public String getUniqueRef() {
        return uniqueRef;
    }

    public void setUniqueRef(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public CoreSignature getSignature() {
        return signature;
    }

    public void setSignature(CoreSignature signature) {
        this.signature = signature;
    }

    public CoreTip getTip() {
        return tip;
    }

    public void setTip(CoreTip tip) {
        this.tip = tip;
    }
}
