/*
 * A named tax rate carried as a terminal setting; its uid comes from CoreSetting, which lets
 * CoreTerminalUpdate lists hold it.
 */
package com.elvevo.core;

import java.math.BigDecimal;

public class CoreTax extends CoreSetting {

    private String name;
    /**
     * Stored unchecked; nothing here limits the percentage's range.
     */
    private BigDecimal percentage;

    public CoreTax() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }
}
