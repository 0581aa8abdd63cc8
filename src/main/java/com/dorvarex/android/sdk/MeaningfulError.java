package com.dorvarex.android.sdk;

/**
 * An error with a user-facing message and detail. The source (src) is what raised it: a text, an
 * exception, an enum value or a server response.
 */
public class MeaningfulError extends MeaningfulMessage {

    public String errorCode;
    protected boolean timeoutOrNetworkError;

    public MeaningfulError() {
        super();
    }

    public MeaningfulError(Object src) {
        super(src);
    }

    public MeaningfulError(Object src, String message) {
        super(src, message);
    }

    public MeaningfulError(Object src, String message, String detail) {
        super(src, message, detail);
    }

    /**
     * Copies another error, so the copy can be changed without touching a shared instance.
     */
    public MeaningfulError(MeaningfulError other) {
        super(other.src, other.message, other.detail, other.language);
        this.suggestedAction = other.suggestedAction;
        this.errorCode = other.errorCode;
        this.timeoutOrNetworkError = other.timeoutOrNetworkError;
    }

    public boolean isTimeoutOrNetworkError() {
        return timeoutOrNetworkError;
    }

    public void setTimeoutOrNetworkError(boolean timeoutOrNetworkError) {
        this.timeoutOrNetworkError = timeoutOrNetworkError;
    }
}
