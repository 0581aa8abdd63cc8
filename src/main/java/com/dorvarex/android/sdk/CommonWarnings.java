package com.dorvarex.android.sdk;

/**
 * Warnings shared across the SDK. Like CommonErrors, these are built when the class is first
 * used, so SDKManager must be initialized before then.
 */
public abstract class CommonWarnings {
    public static MeaningfulMessage taxAlreadyAdded = new MeaningfulMessage("taxAlreadyAdded", "Tax already added", "A tax with the same name and rate is already applied to this transaction.");
    public static MeaningfulMessage feeAlreadyAdded = new MeaningfulMessage("feeAlreadyAdded", "Fee already added", "A fee with the same name and rate is already applied to this transaction.");
}
