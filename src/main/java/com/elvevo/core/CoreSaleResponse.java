/*
 * Carries the result of a sale on top of CoreResponse: the input method, a list of EMV tags, and
 * the tip and surcharge objects. It is declared Serializable.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.InputMethod;

import java.io.Serializable;
import java.util.ArrayList;

public class CoreSaleResponse extends CoreResponse implements Serializable {
    private InputMethod inputMethod;
    private ArrayList<CoreEmvTag> emvTags = new ArrayList<CoreEmvTag>();
    private CoreTip tip;
    private CoreSurcharge surcharge;

    public InputMethod getInputMethod() {
        return inputMethod;
    }

    /**
     * Returns the same list as getEmvTags. Both expose the live list, which starts empty and is
     * null only after setEmvTags(null).
     */
    public ArrayList<CoreEmvTag> getEmvTagListArray() {
        return emvTags;
    }

    public void setInputMethod(InputMethod inputMethod) {
        this.inputMethod = inputMethod;
    }

    public ArrayList<CoreEmvTag> getEmvTags() {
        return emvTags;
    }
    public void setEmvTags(ArrayList<CoreEmvTag> emvTag) {
        this.emvTags = emvTag;
    }

    public CoreTip getTip() {
        return tip;
    }

    public void setTip(CoreTip tip) {
        this.tip = tip;
    }

    public CoreSurcharge getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(CoreSurcharge surcharge) {
        this.surcharge = surcharge;
    }
}
