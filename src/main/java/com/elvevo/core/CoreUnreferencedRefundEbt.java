/*
 * Extends the unreferenced refund with EBT fields: the card account, an encrypted PIN block with
 * its pinBlockKsn, and a paper voucher; its three constructors pass straight to the matching
 * CoreUnreferencedRefund ones.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CardAccount;

import java.math.BigDecimal;

public class CoreUnreferencedRefundEbt extends CoreUnreferencedRefund {

    /**
     * cardAccount exists here and also inside CoreVoucher; nothing keeps the two in step.
     */
    private CardAccount cardAccount;
    private String encryptedPinBlock;
    private String pinBlockKsn;
    /**
     * Starts null, so a refund without a voucher needs no extra call.
     */
    private CoreVoucher voucher;

    public CoreUnreferencedRefundEbt() {
    }

    public CoreUnreferencedRefundEbt(BigDecimal amount) {
        super(amount);
    }

    public CoreUnreferencedRefundEbt(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public CardAccount getCardAccount() {
        return cardAccount;
    }

    public void setCardAccount(CardAccount cardAccount) {
        this.cardAccount = cardAccount;
    }

    public String getEncryptedPinBlock() {
        return encryptedPinBlock;
    }

    public void setEncryptedPinBlock(String encryptedPinBlock) {
        this.encryptedPinBlock = encryptedPinBlock;
    }

    public String getPinBlockKsn() {
        return pinBlockKsn;
    }

    public void setPinBlockKsn(String pinBlockKsn) {
        this.pinBlockKsn = pinBlockKsn;
    }

    public CoreVoucher getVoucher() {
        return voucher;
    }

    public void setVoucher(CoreVoucher voucher) {
        this.voucher = voucher;
    }
}
