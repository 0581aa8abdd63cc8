package com.dorvarex.android.sdk.models;

/**
 * A fee that is paid out to another account.
 */
public class SplitFundingFeeLineItem extends FeeLineItem {
    public String targetAccount;

    public SplitFundingFeeLineItem() {
    }

    public SplitFundingFeeLineItem(String methodValue, String rate, String targetAccount) {
        super(methodValue, rate);
        this.targetAccount = targetAccount;
    }
}
