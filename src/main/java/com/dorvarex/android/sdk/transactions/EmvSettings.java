package com.dorvarex.android.sdk.transactions;

import java.io.Serializable;

/**
 * EMV options for one transaction, put in its custom field "emvSettings". An option left null
 * keeps the reader's default.
 */
public class EmvSettings implements Serializable {
    protected Boolean quickChipOption;
    protected Boolean disableQuickChip;
    protected Boolean accessiblePINPad;

    public Boolean getQuickChipOption() {
        return quickChipOption;
    }

    public void setQuickChipOption(Boolean quickChipOption) {
        this.quickChipOption = quickChipOption;
    }

    public Boolean getDisableQuickChip() {
        return disableQuickChip;
    }

    public void setDisableQuickChip(Boolean disableQuickChip) {
        this.disableQuickChip = disableQuickChip;
    }

    public Boolean getAccessiblePINPad() {
        return accessiblePINPad;
    }

    public void setAccessiblePINPad(Boolean accessiblePINPad) {
        this.accessiblePINPad = accessiblePINPad;
    }
}
