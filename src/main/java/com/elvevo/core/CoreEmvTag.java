/*
 * Describes one EMV tag as three strings: its hex tag, its value and a readable description, each
 * set and read through plain accessors with no checks.
 */
package com.elvevo.core;

/**
 * An EMV tag (hex) with its value.
 */
public class CoreEmvTag {

    private String hex;
    private String value;
    private String description;

    public CoreEmvTag() {
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
