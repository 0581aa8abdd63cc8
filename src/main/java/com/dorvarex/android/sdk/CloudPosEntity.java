/*
 * Holds the ids, portfolio, creation date and configuration common to cloud objects such as
 * terminals. CloudPosTerminal serializes these protected fields with Gson, which skips only
 * transient and static ones.
 */
package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.configuration.Configuration;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the objects the cloud keeps: terminals, users and transactions.
 */
public class CloudPosEntity implements Serializable {
    protected String id;
    protected String uuid;
    protected String portfolio;
    protected Date dateCreated;
    /**
     * CloudPosTerminal.getAppliedConfiguration fills this with an empty Configuration when it is
     * null.
     */
    protected Configuration configuration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }
}
