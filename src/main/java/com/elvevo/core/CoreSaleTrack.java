/*
 * Extends the base sale with a KSN and encrypted track data, both marked Required, plus a helper
 * that sets the card type from a BIN through CoreUtil.
 */
package com.elvevo.core;

import com.elvevo.core.common.contracts.Required;

import java.math.BigDecimal;

public class CoreSaleTrack extends CoreSale {
    @Required
    private String ksn;
    @Required
    private String encryptedTrackData;

    public CoreSaleTrack(BigDecimal amount) {
        super(amount);
    }

    public CoreSaleTrack(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public void setEncryptedTrackData(String encryptedTrackData) {
        this.encryptedTrackData = encryptedTrackData;
    }

    public String getEncryptedTrackData() {
        return encryptedTrackData;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
    public String getKsn() {
        return ksn;
    }

    /**
     * Replaces any card type already stored with the value CoreUtil returns for this BIN.
     */
    public void setCardTypeBasedOnBin(String bin) {
        String cardType = CoreUtil.cardTypeBasedOnBin(bin);
        setCardType(cardType);
    }
}
