package com.dorvarex.android.sdk.configuration;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.models.FeeLineItem;
import com.dorvarex.android.sdk.models.SurchargeCalculationMethod;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.LineItemSorter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class that is designed to assist in quick retrieval and modification of commonly used configuration properties.
 */
public class ConfigurationHelper {
    /**
     * Lists are copied out of src once. Every mutator writes the whole list back to src.
     */
    Configuration src;
    public ArrayList<TaxLineItem> taxRates;
    public ArrayList<TipLineItem> tipOptions;
    public ArrayList<FeeLineItem> surchargeOptions;

    public ConfigurationHelper(Configuration src) {
        this.src = src;

        // taxRates
        Type taxType = new TypeToken<ArrayList<TaxLineItem>>() {}.getType();

        try {
            // An absent key yields null, and a malformed array is only logged. In both cases the
            // defaults below apply. The defaults are not written to src until a mutator runs.
            taxRates = new Gson().fromJson(src.getPropertyAs("taxRates", null, JsonArray.class), taxType);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (taxRates == null) {
            taxRates = new ArrayList<>(Arrays.asList(new TaxLineItem("None", "0.000%")));
        }

        // tipOptions
        Type tipType = new TypeToken<ArrayList<TipLineItem>>() {}.getType();

        try {
            tipOptions = new Gson().fromJson(src.getPropertyAs("tipOptions", null, JsonArray.class), tipType);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (tipOptions == null) {
            tipOptions = new ArrayList<>(Arrays.asList(new TipLineItem("10%"), new TipLineItem("15%"), new TipLineItem("20%")));
        }

        // surchargeOptions
        Type feeType = new TypeToken<ArrayList<FeeLineItem>>() {}.getType();

        try {
            surchargeOptions = new Gson().fromJson(src.getPropertyAs("surchargeOptions", null, JsonArray.class), feeType);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (surchargeOptions == null) {
            surchargeOptions = new ArrayList<>(Arrays.asList(new FeeLineItem(SurchargeCalculationMethod.PERCENTAGE_SUBTOTAL.value(), "0.000%"), new FeeLineItem(SurchargeCalculationMethod.PERCENTAGE_TOTAL.value(), "0.000%"), new FeeLineItem(SurchargeCalculationMethod.FLAT_RATE.value(), "0.00")));
        }
    }

    /**
     * Adds a specified tax rate to the configuration's TaxRates collection.
     *
     * @param rateItem The tax rate line item representing the tax rate to add.
     */
    public void addTaxRate(TaxLineItem rateItem) {
        if (taxRates == null) {
            taxRates = new ArrayList<>();
        }

        boolean found = false;

        for (TaxLineItem el : taxRates) {
            Amount taxAmount = new Amount(el.rate);

            // Duplicates are detected by numerically equivalent rate, not by display text.
            if (new Amount(rateItem.rate).isEquivalentTo(taxAmount)) {
                found = true;
                break;
            }
        }

        if (!found) {
            taxRates.add(rateItem);
            // The list is kept sorted by numeric rate ascending, but only when a new rate is
            // added.
            Collections.sort(taxRates, new Comparator<TaxLineItem>() {
                @Override
                public int compare(TaxLineItem lhs, TaxLineItem rhs) {
                    Amount left = new Amount(lhs.rate);
                    Amount right = new Amount(rhs.rate);

                    return left.convertTo(BigDecimal.class).compareTo(right.convertTo(BigDecimal.class));
                }
            });
        }

        // The list is written back even when nothing was added, which still refreshes
        // dateModified.
        src.setProperty("taxRates", taxRates);
    }

    /**
     * Adds a specified tip option to the configuration's TipOptions collection.
     *
     * @param rateItem The tip rate line item representing the tip option to add.
     */
    public void addTipOption(TipLineItem rateItem) {
        if (tipOptions == null) {
            tipOptions = new ArrayList<>();
        }

        if (tipOptions.stream().noneMatch(item -> item.getDisplayString().equals(rateItem.getDisplayString()))) {
            tipOptions.add(rateItem);
        }

        src.setProperty("tipOptions", tipOptions);
    }

    /**
     * Adds a specified surcharge option to the configuration's Surcharge Option collection.
     *
     * @param feeItem The line item representing the surcharge line item option to add.
     */
    public void addFeeOption(FeeLineItem feeItem) {
        if (surchargeOptions == null) {
            surchargeOptions = new ArrayList<>();
        }

        if (surchargeOptions.stream().noneMatch(item -> item.getDisplayString().equals(feeItem.getDisplayString()))) {
            // Inserted at the front, which is the position treated as the default.
            surchargeOptions.add(0, feeItem);
        }

        src.setProperty("surchargeOptions", surchargeOptions);
    }

    /**
     * Removes a specified tax rate from the configuration's TaxRates collection.
     *
     * @param rateItem The tax rate line item representing the tax rate to remove.
     */
    public void deleteTaxRate(TaxLineItem rateItem) {
        if (taxRates != null) {
            TaxLineItem itemToRemove = null;

            // When several entries are equivalent, only the last match is removed.
            for (TaxLineItem item : taxRates) {
                if (item.rate.isEquivalentTo(rateItem.rate)) {
                    itemToRemove = item;
                }
            }

            if (itemToRemove != null) {
                taxRates.remove(itemToRemove);
            }
        }

        src.setProperty("taxRates", taxRates);
    }

    /**
     * Removes a specified tip rate from the configuration's TipOptions collection.
     *
     * @param rateItem The tip rate line item representing the tip rate to remove.
     */
    public void deleteTipOption(TipLineItem rateItem) {
        if (tipOptions != null) {
            TipLineItem itemToRemove = null;

            for (TipLineItem item : tipOptions) {
                if (item.rate.isEquivalentTo(rateItem.rate)) {
                    itemToRemove = item;
                }
            }

            if (itemToRemove != null) {
                tipOptions.remove(itemToRemove);
            }
        }

        src.setProperty("tipOptions", tipOptions);
    }

    /**
     * Removes a specified surcharge option from the configuration's Surcharge Option collection.
     *
     * @param feeItem The line item representing the surcharge line item option to remove.
     */
    public void deleteFeeOption(FeeLineItem feeItem) {
        if (surchargeOptions != null) {
            FeeLineItem itemToRemove = null;

            for (FeeLineItem item : surchargeOptions) {
                if (item.name.equalsIgnoreCase(feeItem.name)) {
                    itemToRemove = item;
                }
            }

            // Matches by name, ignoring case. When nothing matches, itemToRemove is null and no
            // element is removed.
            surchargeOptions.remove(itemToRemove);
        }

        src.setProperty("surchargeOptions", surchargeOptions);
    }

    /**
     * Sets a specified tax rate as the default represented by the source configuration.
     *
     * @param taxRateItem The tax rate line item to set as default.
     */
    public void setDefaultTaxRate(TaxLineItem taxRateItem) {
        // remove from the collection so we can insert it back in the front of the collection
        Collections.sort(taxRates, LineItemSorter.sortByRate());
        // Sorting happens before removal, so the rates behind the new default stay ordered.
        deleteTaxRate(taxRateItem);
        // Index 0 is the default.
        taxRates.add(0, taxRateItem);

        // update the source configuration so it will reflect changes immediately
        src.setProperty("taxRates", taxRates);
    }

    /**
     * Sets a specified surcharge line item as the default represented by the source configuration.
     *
     * @param feeItem The line item representing the surcharge line item option to set as default.
     */
    public void setDefaultFeeOption(FeeLineItem feeItem) {
        if (surchargeOptions != null) {
            // remove from the collection so we can insert it back in the front of the collection
            deleteFeeOption(feeItem);
            // Example: [A,B,C] with default B becomes [A,C], then [B,C], then [B,A,C]. A list
            // left empty by the removal just takes the new default.
            if (surchargeOptions.isEmpty()) {
                surchargeOptions.add(feeItem);
            } else {
                FeeLineItem curDefault = surchargeOptions.set(0, feeItem);
                surchargeOptions.add(1, curDefault);
            }
        }

        // update the source configuration so it will reflect changes immediately
        src.setProperty("surchargeOptions", surchargeOptions);
    }
}
