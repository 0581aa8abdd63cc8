/*
 * Holds a secure card reference string together with a CoreSecureCard object; both fields start
 * null and the setters store whatever they get, null included, without checks.
 */
package com.elvevo.core;

public class CoreSecureCardResponse {

    private String secureCardReference;
    private CoreSecureCard coreSecureCard;

    public CoreSecureCardResponse() {
    }

    public String getSecureCardReference() {
        return secureCardReference;
    }

    public void setSecureCardReference(String secureCardReference) {
        this.secureCardReference = secureCardReference;
    }

    public CoreSecureCard getCoreSecureCard() {
        return coreSecureCard;
    }

    public void setCoreSecureCard(CoreSecureCard coreSecureCard) {
        this.coreSecureCard = coreSecureCard;
    }
}
