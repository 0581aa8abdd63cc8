package com.elvevo.core;

/**
 * Base of the terminal settings the gateway keeps per item (taxes and tips), each identified by its uid.
 */
public class CoreSetting {

    private String uid;

    public CoreSetting() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
