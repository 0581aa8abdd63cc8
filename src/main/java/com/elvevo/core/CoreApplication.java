/*
 * Holds one EMV application the terminal accepts, as a mutable bean: card, identifier and version
 * strings plus an integer match type, each read and written through plain accessors with no
 * checks.
 */
package com.elvevo.core;

/**
 * An EMV application the terminal accepts. applicationMatchType: 1 full, 2 partial (Visa),
 * 3 partial (Europay).
 */
public class CoreApplication {

    private String card;
    private String identifier;
    private String version;
    /**
     * Stays 0 until setApplicationMatchType is called, and 0 is outside the codes listed above;
     * the setter accepts any int.
     */
    private int applicationMatchType;

    public CoreApplication() {
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getApplicationMatchType() {
        return applicationMatchType;
    }

    public void setApplicationMatchType(int applicationMatchType) {
        this.applicationMatchType = applicationMatchType;
    }
}
