/*
 * Carries one balance figure as a mutable bean: a BigDecimal amount, tagged with the card account
 * it belongs to and its currency.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CardAccount;
import com.elvevo.core.common.enums.Currency;

import java.math.BigDecimal;

public class CoreAvailableBalance {

    /**
     * Null until set; the BigDecimal reference is kept as given, with its scale unchanged.
     */
    private BigDecimal balanceAmount;
    private CardAccount cardAccount;
    private Currency currency;

    public CoreAvailableBalance() {
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public CardAccount getCardAccount() {
        return cardAccount;
    }

    public void setCardAccount(CardAccount cardAccount) {
        this.cardAccount = cardAccount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }
}
