/*
 * Adds one unparsed additionalTags string to the track sale. The KSN, the encrypted track data and
 * the BIN helper are inherited unchanged.
 */
package com.elvevo.core;

import java.math.BigDecimal;

public class CoreSaleTrackContactless extends CoreSaleTrack {

    private String additionalTags;
    public CoreSaleTrackContactless(BigDecimal amount) {
        super(amount);
    }

    public CoreSaleTrackContactless(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public String getAdditionalTags() {
        return additionalTags;
    }

    public void setAdditionalTags(String tags) {
        this.additionalTags = tags;
    }
}
