/*
 * Models an EBT balance inquiry as an EBT sale carrying an amount.
 */
package com.elvevo.core;

import java.math.BigDecimal;

public class CoreBalanceInquiryEbt extends CoreSaleEbt {

    public CoreBalanceInquiryEbt(BigDecimal amount) {
        super(amount);
    }

}
