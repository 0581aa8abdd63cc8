package com.dorvarex.android.sdk.endpoints.worldnet;

import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.configuration.Configuration;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.elvevo.core.CoreMerchantDetails;
import com.elvevo.core.CoreSetting;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTax;
import com.elvevo.core.CoreTip;
import com.elvevo.core.common.enums.TipType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies the terminal settings that the gateway returns on authentication into the SDK terminal's
 * configuration, under the names the SDK reads: "enabledCurrency", "taxRates", "tipOptions",
 * "merchantDetails", and each feature flag under its own name.
 */
public class WorldnetEndpointConfigurationManager {

    /**
     * Does nothing while the SDK terminal is not initialized. Downloaded taxes and tips replace the
     * configured lists; a list the gateway does not send is left as it was.
     */
    public static void applyDownloadedTerminalSettings(CoreSettings settings) {
        if (settings == null || !Terminal.isInitialized()) {
            return;
        }
        Configuration configuration = Terminal.getInstance().getConfiguration();

        if (settings.getCurrency() != null) {
            configuration.setProperty("enabledCurrency", settings.getCurrency().name());
        }

        if (settings.getTaxList() != null) {
            ArrayList<TaxLineItem> taxRates = new ArrayList<>();
            for (CoreSetting setting : settings.getTaxList()) {
                CoreTax tax = (CoreTax) setting;
                if (tax.getPercentage() != null) {
                    taxRates.add(new TaxLineItem(tax.getName(), tax.getPercentage().toPlainString() + "%"));
                }
            }
            configuration.setProperty("taxRates", taxRates);
        }

        if (settings.getTipList() != null) {
            ArrayList<TipLineItem> tipOptions = new ArrayList<>();
            for (CoreSetting setting : settings.getTipList()) {
                CoreTip tip = (CoreTip) setting;
                if (tip.getTipType() == TipType.PERCENTAGE && tip.getPercentage() != null) {
                    tipOptions.add(new TipLineItem(tip.getPercentage().toPlainString() + "%"));
                } else if (tip.getAmount() != null) {
                    tipOptions.add(new TipLineItem(tip.getAmount().toPlainString()));
                }
            }
            configuration.setProperty("tipOptions", tipOptions);
        }

        if (settings.getFeatures() != null) {
            for (Map.Entry<String, Boolean> feature : settings.getFeatures().entrySet()) {
                configuration.setProperty(feature.getKey(), feature.getValue());
            }
        }

        CoreMerchantDetails details = settings.getMerchantDetails();
        if (details != null) {
            HashMap<String, String> merchantDetails = new HashMap<>();
            merchantDetails.put("name", details.getName());
            merchantDetails.put("city", details.getCity());
            merchantDetails.put("country", details.getCountry());
            merchantDetails.put("phone", details.getPhone());
            configuration.setProperty("merchantDetails", merchantDetails);
        }

        Terminal.getInstance().saveState();
    }
}
