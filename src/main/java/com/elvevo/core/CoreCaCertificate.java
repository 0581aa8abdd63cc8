/*
 * Holds one certification authority key as three independent strings: the key, its exponent and
 * its rid. Each is set through a plain setter, with no check on its format or length.
 */
package com.elvevo.core;

/**
 * An EMV certification authority public key.
 */
public class CoreCaCertificate {

    private String certificate;
    private String exponent;
    private String rid;

    public CoreCaCertificate() {
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
