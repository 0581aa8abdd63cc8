/*
 * Sends one CoreTerminalUpdate that creates, changes and deletes settings together, then checks
 * the terminal's reloaded settings. It reads the current first tax and the 15 percent tip from the
 * settings loaded by GatewayJobTest and refers to them by uid in the update and delete lists. It
 * waits on onMessage for SETTINGS_UPDATE_SUCCESSFUL before reading getSettings again.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.TipType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** updateSettings: create, update and delete terminal taxes and tips. */
@RunWith(RobolectricTestRunner.class)
public class TerminalUpdateJobTest extends GatewayJobTest {

    @Test
    public void taxesAndTipsAreCreatedUpdatedAndDeleted() {
        CoreSettings before = terminal.getSettings();
        CoreTax stateTax = (CoreTax) before.getTaxList().get(0);
        CoreTip tipToChange = null;
        // Finds the tip whose percentage equals 15; compareTo makes 15 and 15.00 both match. If no
        // tip matches, tipToChange stays null and getUid below throws.
        for (CoreSetting s : before.getTipList()) {
            if (((CoreTip) s).getPercentage().compareTo(new BigDecimal("15")) == 0) tipToChange = (CoreTip) s;
        }

        CoreTax cityTax = new CoreTax();
        cityTax.setName("City Tax");
        cityTax.setPercentage(new BigDecimal("2.5"));
        CoreTip fixedTip = new CoreTip();
        fixedTip.setTipType(TipType.FIXED_AMOUNT);
        fixedTip.setAmount(new BigDecimal("3.00"));
        CoreTip changed = new CoreTip();
        // The update carries the uid of the existing tip, so that tip is changed in place rather
        // than a new one being added.
        changed.setUid(tipToChange.getUid());
        changed.setTipType(TipType.PERCENTAGE);
        changed.setPercentage(new BigDecimal("18"));
        // A delete entry needs only the uid of the existing tax.
        CoreTax deleted = new CoreTax();
        deleted.setUid(stateTax.getUid());

        CoreTerminalUpdate update = new CoreTerminalUpdate();
        update.setSettingCreate(List.of(cityTax, fixedTip));
        update.setSettingUpdate(List.of(changed));
        update.setSettingDelete(List.of(deleted));
        terminal.updateSettings(update);
        // Each await consumes one onMessage callback; the loop discards any other message until
        // the success message appears.
        while (recorder.await("onMessage")[1] != CoreMessage.SETTINGS_UPDATE_SUCCESSFUL) {
            // other user messages may come first
        }

        // the terminal reloads its settings before the message is given
        CoreSettings after = terminal.getSettings();
        assertEquals(1, after.getTaxList().size());
        CoreTax onlyTax = (CoreTax) after.getTaxList().get(0);
        assertEquals("City Tax", onlyTax.getName());
        assertEquals(0, new BigDecimal("2.5").compareTo(onlyTax.getPercentage()));
        List<String> tips = new ArrayList<>();
        for (CoreSetting s : after.getTipList()) {
            CoreTip tip = (CoreTip) s;
            // Each tip becomes text such as PERCENTAGE 18 or FIXED_AMOUNT 3.00. Percentages drop
            // trailing zeros, so 18.00 reads 18, while fixed amounts keep their scale.
            tips.add(tip.getTipType() + " " + (tip.getTipType() == TipType.PERCENTAGE
                    ? tip.getPercentage().stripTrailingZeros().toPlainString() : tip.getAmount().toPlainString()));
        }
        // Three tips before, one created and one changed in place gives 3 + 1 = 4 tips, with 15
        // replaced by 18 alongside 10 and 20.
        assertEquals(4, tips.size());
        assertTrue(tips.toString(), tips.containsAll(List.of("PERCENTAGE 10", "PERCENTAGE 18", "PERCENTAGE 20", "FIXED_AMOUNT 3.00")));
    }
}
