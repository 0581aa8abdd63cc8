package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;

import java.util.List;

/**
 * Receives a page of transactions together with the cursor of the next page.
 */
public interface RequestListenerExtended {
    void onRequestComplete(List<AnyPayTransaction> transactions, String next);

    void onRequestFailed(MeaningfulError error);
}
