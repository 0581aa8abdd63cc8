package com.dorvarex.android.sdk;

import java.util.Date;

/**
 * A person who signs in to a terminal. Subclasses authenticate against their gateway.
 */
public abstract class User extends CloudPosTerminalUser {
    protected Date authenticationExpiryDate;
    protected boolean isAnonymous;
    protected boolean authenticated;

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * Authenticated and not yet expired.
     */
    @Override
    public boolean isAuthenticated() {
        return authenticated && (authenticationExpiryDate == null || authenticationExpiryDate.after(new Date()));
    }

    public Date getAuthenticationExpiryDate() {
        return authenticationExpiryDate;
    }

    public abstract void authenticate(AuthenticationListener listener);

    public abstract void logout();
}
