/*
 * Gives a comparator that sorts surcharge line items by their rate.
 */
package com.dorvarex.android.sdk.util;

import com.dorvarex.android.sdk.models.SurchargeLineItem;

import java.util.Comparator;

/**
 * Orders for lists of line items.
 */
public class LineItemSorter {

    /**
     * Ascending by numeric rate; items without a rate come first.
     */
    public static Comparator<SurchargeLineItem> sortByRate() {
        return new Comparator<SurchargeLineItem>() {
            @Override
            public int compare(SurchargeLineItem lhs, SurchargeLineItem rhs) {
                boolean lhsEmpty = lhs.rate == null || lhs.rate.isNull();
                boolean rhsEmpty = rhs.rate == null || rhs.rate.isNull();
                if (lhsEmpty || rhsEmpty) {
                    // Boolean.compare orders false before true, so an item without a rate sorts
                    // ahead of one that has a rate, and two items without a rate compare as equal
                    // (0).
                    return Boolean.compare(!lhsEmpty, !rhsEmpty);
                }
                // Reached only when both items have a rate, so neither toDecimal call sees a
                // missing rate.
                return lhs.rate.toDecimal().compareTo(rhs.rate.toDecimal());
            }
        };
    }
}
