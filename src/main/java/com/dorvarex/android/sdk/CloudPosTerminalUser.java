/*
 * Describes a cloud terminal user with username, password, status, last-active time and a
 * configuration that is handed out tagged with the userConfig descriptor.
 */
package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.configuration.Configuration;

import java.util.Date;

public class CloudPosTerminalUser extends CloudPosEntity
{
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    protected String username;

    public Configuration getConfiguration() {
        // When a configuration is set, the result of withDescriptor("userConfig") is returned
        // instead of the field itself; otherwise null is returned.
        if (null != this.configuration) {
            return this.configuration.withDescriptor("userConfig");
        }
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    // Password for the account
    protected String password;

    protected String status;
    protected Date lastKnownActive;

    /**
     * Whether the device has successfully logged into the server with this Terminal User
     */
    public boolean isAuthenticated(){
        return false;
    }
}
