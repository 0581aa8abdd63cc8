/*
 * Plain holder used by CoreUnreferencedRefundEbt: card account, card number, voucher number and
 * approval code, all starting null and stored unchecked.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CardAccount;

/**
 * An EBT paper voucher: number and approval code given by phone.
 */
public class CoreVoucher {

    private CardAccount cardAccount;
    /**
     * A String, stored as given, so leading zeros in the number survive.
     */
    private String cardNumber;
    private String voucherNumber;
    /**
     * A plain String with no format check.
     */
    private String voucherApprovalCode;

    public CoreVoucher() {
    }

    public CardAccount getCardAccount() {
        return cardAccount;
    }

    public void setCardAccount(CardAccount cardAccount) {
        this.cardAccount = cardAccount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    public void setVoucherNumber(String voucherNumber) {
        this.voucherNumber = voucherNumber;
    }

    public String getVoucherApprovalCode() {
        return voucherApprovalCode;
    }

    public void setVoucherApprovalCode(String voucherApprovalCode) {
        this.voucherApprovalCode = voucherApprovalCode;
    }
}
