package com.dorvarex.android.sdk;

/**
 * Receives the outcome of an authentication attempt.
 */
public interface AuthenticationListener {
    void onAuthenticationComplete();

    void onAuthenticationFailed(MeaningfulError error);
}
