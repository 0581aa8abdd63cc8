package com.elvevo.core;

import static org.junit.Assert.assertEquals;

import com.elvevo.core.common.enums.CardAccount;
import com.elvevo.core.common.enums.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import standin.gateway.GatewayStandIn;

/** processBalanceInquiry of an EBT card. */
@RunWith(RobolectricTestRunner.class)
public class BalanceInquiryJobTest extends GatewayJobTest {

    @Override
    protected void prepare(GatewayStandIn gateway) {
        gateway.setBalance("FOOD_STAMP", new BigDecimal("42.10"));
    }

    @Test
    public void balanceOfTheAskedBenefitCategoryComesBack() {
        // A balance inquiry carries a zero amount.
        CoreBalanceInquiryEbt inquiry = new CoreBalanceInquiryEbt(BigDecimal.ZERO);
        inquiry.setCardNumber("5077081234567890");
        inquiry.setExpiryDate("1230");
        inquiry.setCardAccount(CardAccount.FOOD_STAMP);
        terminal.processBalanceInquiry(inquiry);

        CoreResponse response = (CoreResponse) recorder.await("onBalanceInquiryRetrieved")[1];
        assertEquals("A", response.getCode());
        assertEquals(1, response.getBalanceAmount().size());
        CoreAvailableBalance balance = response.getBalanceAmount().get(0);
        assertEquals(CardAccount.FOOD_STAMP, balance.getCardAccount());
        assertEquals(Currency.USD, balance.getCurrency());
        // compareTo ignores scale, so 42.10 and 42.1 match.
        assertEquals(0, new BigDecimal("42.10").compareTo(balance.getBalanceAmount()));
        // Only the first four and last four digits are left.
        assertEquals("5077********7890", response.getCardNumber());
    }
}
