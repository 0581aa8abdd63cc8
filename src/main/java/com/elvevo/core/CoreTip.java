package com.elvevo.core;

import com.elvevo.core.common.enums.TipType;

import java.math.BigDecimal;

/**
 * A tip as a fixed amount or a percentage. isAmountAdjustment marks a tip that adjustAmount
 * uses to carry a new amount.
 */
public class CoreTip extends CoreSetting {

    private BigDecimal amount;
    private BigDecimal percentage;
    private TipType tipType;
    private boolean isAmountAdjustment;

    public CoreTip() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }

    public TipType getTipType() {
        return tipType;
    }

    public void setTipType(TipType tipType) {
        this.tipType = tipType;
    }

    public boolean getIsAmountAdjustment() {
        return isAmountAdjustment;
    }

    public void setIsAmountAdjustment(boolean isAmountAdjustment) {
        this.isAmountAdjustment = isAmountAdjustment;
    }
}
