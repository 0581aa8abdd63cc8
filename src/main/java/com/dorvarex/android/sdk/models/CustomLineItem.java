package com.dorvarex.android.sdk.models;

/**
 * A free-form line item added by the app.
 */
public class CustomLineItem extends SurchargeLineItem {

    public CustomLineItem() {
    }

    public CustomLineItem(String name, String rate) {
        super(name, rate);
    }
}
