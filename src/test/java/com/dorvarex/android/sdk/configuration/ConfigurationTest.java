/*
 * Tests Configuration's path-based reads and writes, its deep clone and merge, and
 * ConfigurationHelper's tax, tip and fee option lists. Paths use dots for nested objects and
 * brackets for list positions counted from 1, so list[1] is the first element. A helper reads its
 * lists from the configuration when it is constructed and writes every change back into that same
 * configuration. For that reason, tests build a fresh helper to see what was stored.
 */
package com.dorvarex.android.sdk.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.models.FeeLineItem;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Configuration paths, merge, and the tax, tip and fee options of ConfigurationHelper. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Before
    public void setUp() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
    }

    private static Configuration parse(String json) {
        return new Configuration(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void nestedPathsAreWrittenWhereTheyAreRead() {
        Configuration config = new Configuration();
        config.setProperty("a.b.c", "deep");
        config.setProperty("a.b.d", 5);
        config.setProperty("list", new ArrayList<>(Arrays.asList("x", "y")));
        // The list is [x, y] and indexes start at 1, so list[2] replaces y with z and list[1]
        // stays x.
        config.setProperty("list[2]", "z");
        config.setProperty("items", new ArrayList<>(Arrays.asList(new TaxLineItem("State", "8%"))));
        // items[1] is the single tax item; only its name changes from State to County, while its
        // 8% rate is kept.
        config.setProperty("items[1].name", "County");
        // An editable flag is named after the property plus Editable; taxRate has no flag, so it
        // reads as editable.
        config.setProperty("tipAmountEditable", false);

        // the second write under a.b keeps the first one
        assertEquals("deep", config.getPropertyAsString("a.b.c"));
        assertEquals(Integer.valueOf(5), config.getPropertyAs("a.b.d", 0, Integer.class));
        // A missing top-level key reads as null, while a missing nested path with a fallback
        // returns the fallback.
        assertNull(config.getPropertyAsString("b"));
        assertEquals("x", config.getPropertyAsString("list[1]"));
        assertEquals("z", config.getPropertyAsString("list[2]"));
        assertEquals("County", config.getPropertyAsString("items[1].name"));
        assertTrue(new Amount("8%").isEquivalentTo(config.getPropertyAsAmount("items[1].rate")));
        assertTrue(config.getPropertyAsAmount("items[1].rate").isPercentageType());
        assertEquals("fallback", config.getPropertyAsString("a.x.y", "fallback"));
        assertEquals(false, config.isPropertyEditable("tipAmount"));
        assertEquals(true, config.isPropertyEditable("taxRate"));

        // a clone is deep: edits to it stay apart
        Configuration copy = config.clone();
        copy.setProperty("a.b.c", "changed");
        assertEquals("deep", config.getPropertyAsString("a.b.c"));
    }

    @Test
    public void mergeLetsTheNewerSideWinAndKeepsLineItemsDistinct() {
        Configuration older = parse("{\"dateModified\":\"01-01-2020 00:00:00:000\",\"mode\":\"old\",\"list\":[1],"
                + "\"endpoint\":{\"provider\":\"p1\",\"url\":\"u1\"},"
                + "\"taxRates\":[{\"name\":\"State\",\"rate\":\"8.000%\",\"calculationMethod\":\"PERCENTAGE_SUBTOTAL\"}]}");
        // The two dateModified values differ by a year, which makes the second configuration the
        // newer one.
        Configuration newer = parse("{\"dateModified\":\"01-01-2021 00:00:00:000\",\"mode\":\"new\",\"list\":[2],"
                + "\"endpoint\":{\"url\":\"u2\"},"
                + "\"taxRates\":[{\"name\":\"State\",\"rate\":\"8%\",\"calculationMethod\":\"PERCENTAGE_SUBTOTAL\"},"
                + "{\"name\":\"City\",\"rate\":\"1%\",\"calculationMethod\":\"PERCENTAGE_SUBTOTAL\"}]}");

        // Scalars take the newer value, objects merge key by key (provider comes from the older
        // one, url from the newer), and plain lists are joined into [1,2]. Tax items with
        // equivalent rates and the same name, 8.000% and 8%, count once, so City becomes item 2.
        Configuration merged = Configuration.merge(newer, older);

        assertEquals("new", merged.getPropertyAsString("mode"));
        assertEquals("p1", merged.getPropertyAsString("endpoint.provider"));
        assertEquals("u2", merged.getPropertyAsString("endpoint.url"));
        assertEquals("[1,2]", merged.getJsonElement("list").toString());
        assertEquals(2, merged.getJsonElement("taxRates").getAsJsonArray().size());
        assertEquals("City", merged.getPropertyAsString("taxRates[2].name"));
        // neither input changed
        assertEquals(1, older.getJsonElement("taxRates").getAsJsonArray().size());
    }

    @Test
    public void aWriteToTheMergedConfigurationLeavesTheInputsAlone() {
        Configuration older = parse("{\"dateModified\":\"01-01-2020 00:00:00:000\"}");
        Configuration newer = parse("{\"dateModified\":\"01-01-2021 00:00:00:000\",\"receipt\":{\"header\":\"Shop\"}}");

        Configuration merged = Configuration.merge(older, newer);
        // The merged result is a separate tree, so writing receipt.header into it leaves the newer
        // input unchanged.
        merged.setProperty("receipt.header", "Other shop");

        assertEquals("Other shop", merged.getPropertyAsString("receipt.header"));
        assertEquals("Shop", newer.getPropertyAsString("receipt.header"));
    }

    @Test
    public void helperAddsDeletesAndOrdersOptionsAndWritesThemBack() {
        Configuration config = new Configuration();
        ConfigurationHelper helper = new ConfigurationHelper(config);
        // A fresh configuration already supplies one tax rate and three tip options.
        assertEquals(1, helper.taxRates.size());
        assertEquals(3, helper.tipOptions.size());

        TaxLineItem state = new TaxLineItem("State", "8.25%");
        helper.addTaxRate(new TaxLineItem("City", "1%"));
        helper.addTaxRate(state);
        // Other's 8.250% equals State's 8.25%, and the reread list shows it is not added; setting
        // State as the default moves it to the front, giving State, None, City.
        helper.addTaxRate(new TaxLineItem("Other", "8.250%"));
        helper.setDefaultTaxRate(state);
        // 15% is not added a second time, 18% goes to the end and 10% is removed, leaving 15%,
        // 20%, 18%.
        helper.addTipOption(new TipLineItem("15%"));
        helper.addTipOption(new TipLineItem("18%"));
        helper.deleteTipOption(new TipLineItem("10%"));
        FeeLineItem service = new FeeLineItem("Service", "3%");
        helper.addFeeOption(service);
        // An equal second Service fee is not added again, and FlatRate is removed by name and
        // rate.
        helper.addFeeOption(new FeeLineItem("Service", "3%"));
        helper.deleteFeeOption(new FeeLineItem("FlatRate", "0.00"));

        ConfigurationHelper reread = new ConfigurationHelper(config);
        assertEquals(Arrays.asList("State", "None", "City"), names(reread.taxRates));
        assertTrue(new Amount("8.25%").isEquivalentTo(reread.taxRates.get(0).rate));
        assertEquals(Arrays.asList("15%", "20%", "18%"), displays(reread.tipOptions));
        assertEquals(Arrays.asList("Service", "PercentageSubtotal", "PercentageTotal"), names(reread.surchargeOptions));

        // Making PercentageTotal the default moves the option of that name to the front and keeps
        // the others in order.
        helper.setDefaultFeeOption(new FeeLineItem("PercentageTotal", "2%"));
        assertEquals(Arrays.asList("PercentageTotal", "Service", "PercentageSubtotal"), names(new ConfigurationHelper(config).surchargeOptions));
    }

    @Test
    public void defaultFeeOfAOneItemListReplacesIt() {
        Configuration config = parse("{\"surchargeOptions\":[{\"name\":\"Service\",\"rate\":\"3%\"}]}");
        ConfigurationHelper helper = new ConfigurationHelper(config);

        // When the list holds only an option of the same name, the default replaces it: the size
        // stays 1 and the rate becomes 4%.
        helper.setDefaultFeeOption(new FeeLineItem("Service", "4%"));

        ConfigurationHelper reread = new ConfigurationHelper(config);
        assertEquals(1, reread.surchargeOptions.size());
        assertTrue(new Amount("4%").isEquivalentTo(reread.surchargeOptions.get(0).rate));
    }

    /**
     * Names in list order, so the assertions check ordering as well as membership.
     */
    private static ArrayList<String> names(ArrayList<? extends com.dorvarex.android.sdk.models.SurchargeLineItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (com.dorvarex.android.sdk.models.SurchargeLineItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * Display strings in list order; for the tip options these read as percentages such as 15%.
     */
    private static ArrayList<String> displays(ArrayList<? extends com.dorvarex.android.sdk.models.SurchargeLineItem> items) {
        ArrayList<String> displays = new ArrayList<>();
        for (com.dorvarex.android.sdk.models.SurchargeLineItem item : items) {
            displays.add(item.getDisplayString());
        }
        return displays;
    }
}
