/*
 * Runs each utility rule on fixed inputs and checks the exact result: EMV data through TLVParser
 * and EmvPayload, card numbers through the Luhn check, BIN ranges and card-type lookup. Two tests
 * initialize SDKManager with the Robolectric application before they touch AesEncryption or
 * Terminal. The last test names the core CoreUtil in full because the worldnet CoreUtil is
 * imported.
 */
package com.dorvarex.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.DrawPoint;
import com.dorvarex.android.sdk.models.EmvPayload;
import com.dorvarex.android.sdk.models.Ksn;
import com.dorvarex.android.sdk.endpoints.worldnet.models.CoreUtil;
import com.dorvarex.android.sdk.util.validator.CreditCardValidator;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreTip;
import com.elvevo.core.common.enums.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/** Rules the jobs rest on: Luhn, TLV, hashes, stored-data encryption, KSN and CVM look-ups. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void luhnCheckIgnoresSpacesAndHyphens() {
        // Separators are stripped before the Luhn sum, so both grouped numbers pass; a changed
        // last digit fails the sum, and a letter or null fails outright.
        assertTrue(CreditCardValidator.validateCardNumber("4111 1111 1111 1111"));
        assertTrue(CreditCardValidator.validateCardNumber("5500-0000-0000-0004"));
        assertFalse(CreditCardValidator.validateCardNumber("4111111111111112"));
        assertFalse(CreditCardValidator.validateCardNumber("4111x11111111111"));
        assertFalse(CreditCardValidator.validateCardNumber(null));
    }

    @Test
    public void tlvParsesNestedAndLongFormAndStopsAtBadData() {
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            longValue.append("ab");
        }
        // Traced: 9F34 03 1E0300; then 70 07 holding 5A 05 4761730010, with the lone 0 completing
        // that value; then DF01 with long-form length 81 82, one following length byte of 0x82 =
        // 130, and 130 bytes of ab.
        String hex = "9F34031E0300" + "70075A05476173001" + "0" + "DF01" + "8182" + longValue;
        ArrayList<TLV> tlvs = TLVParser.parse(hex);
        assertEquals(3, tlvs.size());
        assertEquals("9f34", tlvs.get(0).tag);
        assertEquals("1e0300", tlvs.get(0).value);
        // Tag 70 is a constructed template, so its value is parsed again into tlvList.
        assertTrue(tlvs.get(1).isNested);
        assertEquals("4761730010", tlvs.get(1).tlvList.get(0).value);
        assertEquals(130, tlvs.get(2).value.length() / 2);
        // EmvPayload finds 5A inside the 70 template; an absent tag gives null.
        assertEquals("4761730010", new EmvPayload(hex).getTagValue("5A"));
        assertNull(new EmvPayload(hex).getTagValue("C4"));

        // a value running past the end keeps the elements before it; null gives an empty list
        assertEquals(1, TLVParser.parse("9F34031E03005A0547").size());
        assertEquals(0, TLVParser.parse(null).size());

        // toString writes tag, length and value back
        assertEquals("9F34031E0300", new TLV("9F34", "1E0300").toString());
        // A 130-byte value needs more than one length byte, so toString writes the long form 8182
        // again.
        assertEquals("DF01" + "8182" + longValue, new TLV("DF01", longValue.toString()).toString());
    }

    @Test
    public void bothHashNamesGiveTheSameLowercaseHex() {
        // The SHA-256 digest of abc in lowercase hex.
        String expected = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(expected, CryptoUtility.getSha256HashInHex("abc"));
        assertEquals(CryptoUtility.getSha256HashInHex("pass phrase"), CryptoUtility.generateSha256("pass phrase"));
    }

    @Test
    public void storedDataIsEncryptedPerInstallationAndReadBack() throws Exception {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        AesEncryption aes = new AesEncryption();
        String first = aes.encrypt("{\"card\":\"4111\"}");
        String second = aes.encrypt("{\"card\":\"4111\"}");
        // Equal plain texts encrypt differently, the card digits do not show, and a new
        // AesEncryption still decrypts, so the key outlives the instance.
        assertNotEquals(first, second);
        assertFalse(first.contains("4111"));
        assertEquals("{\"card\":\"4111\"}", new AesEncryption().decrypt(second));
    }

    @Test
    public void ksnKeyIdentifierDropsTheCounter() {
        // The counter part is cleared: E00012 becomes E00000, and E1FFFF and E00001 both become
        // E00000, so their identifiers match; a null KSN gives a null identifier.
        assertEquals("FFFF9876543210E00000", Ksn.parse("FFFF9876543210E00012").getKeyIdentifier());
        assertEquals(Ksn.parse("88888800001234E1FFFF").getKeyIdentifier(), Ksn.parse("88888800001234E00001").getKeyIdentifier());
        assertNull(Ksn.parse(null).getKeyIdentifier());
    }

    @Test
    public void cvmComesFromTheFirstByteOfTag9f34() {
        // Only the first byte decides: 1E maps to SIGNATURE, 42 to PIN and 1F to NONE, while null
        // gives UNKNOWN.
        assertEquals(CardholderVerificationMethod.SIGNATURE, CardholderVerificationMethod.fromTag9f34("1E0300"));
        assertEquals(CardholderVerificationMethod.PIN, CardholderVerificationMethod.fromTag9f34("420300"));
        assertEquals(CardholderVerificationMethod.NONE, CardholderVerificationMethod.fromTag9f34("1F0002"));
        assertEquals(CardholderVerificationMethod.UNKNOWN, CardholderVerificationMethod.fromTag9f34(null));
    }

    @Test
    public void signaturePathBecomesStrokes() {
        // Each M and L pair becomes three DrawPoints: a start at the M point, a move to the L
        // point and an end there, so two pairs give six; a comma or a space may separate x from y.
        ArrayList<DrawPoint> points = GraphicTools.pointsFromPath("M10 20 L15,25 M40 20 L45 25");
        assertEquals(6, points.size());
        assertEquals(10f, points.get(0).getStart()[0], 0f);
        assertEquals(25f, points.get(1).getMove()[1], 0f);
        assertEquals(15f, points.get(2).getEnd()[0], 0f);
        assertEquals(40f, points.get(3).getStart()[0], 0f);
        assertEquals(45f, points.get(5).getEnd()[0], 0f);
    }

    @Test
    public void binRangesComeFromTheTerminalConfiguration() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        Terminal terminal = new Terminal();
        // A debit entry may carry a name after a bar, as in 621|JETS DEBIT, or be a bare prefix;
        // both lists are set before Terminal.initialize takes the terminal.
        terminal.getAppliedConfiguration().setProperty(CustomBinRangeManager.DEBIT_BIN_RANGES, new ArrayList<>(Arrays.asList("621|JETS DEBIT", "476173")));
        terminal.getAppliedConfiguration().setProperty(CustomBinRangeManager.BLOCKED_BIN_RANGES, new ArrayList<>(Arrays.asList("999999")));
        Terminal.initialize(terminal);

        // A masked number still matches by its leading digits, and 6210001234 matches the 621
        // prefix; 999999 is blocked, while 621000, only a debit prefix, is not.
        assertTrue(CustomBinRangeManager.isPinDebitCard("476173******0010"));
        assertTrue(CustomBinRangeManager.isPinDebitCard("6210001234"));
        assertFalse(CustomBinRangeManager.isPinDebitCard("411111******1111"));
        assertFalse(CustomBinRangeManager.isPinDebitCard(null));
        assertTrue(CustomBinRangeManager.isBINBlocked("999999"));
        assertFalse(CustomBinRangeManager.isBINBlocked("621000"));
    }

    @Test
    public void binStartingWith62OutsideDiscoverIsUnionPay() {
        // Both start with 62: 621234 is read as UNIONPAY, while 622126 falls in the part of 62
        // read as DISCOVER.
        assertEquals("UNIONPAY", CreditCardFactory.getCardTypeFromBin("6212345678901234"));
        assertEquals("DISCOVER", CreditCardFactory.getCardTypeFromBin("6221261234567890"));
    }

    @Test
    public void contactlessConfigOfAnAidNamesThatAid() {
        // The config holds tag 9F06 with length 07 followed by the seven-byte AID.
        assertTrue(CoreUtil.contactlessTlvFromApplicationID("A0000000042203").contains("9F0607A0000000042203"));
    }

    @Test
    public void saleTotalWithATipThatCannotBeAddedFails() {
        CoreSaleKeyed sale = new CoreSaleKeyed(new BigDecimal("10.00"), "order-tip");
        CoreTip tip = new CoreTip();
        tip.setPercentage(new BigDecimal("15"));
        sale.setTip(tip);
        // A tip given only as a percentage makes addUpAllAmounts throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> com.elvevo.core.CoreUtil.addUpAllAmounts(sale, Currency.USD));
    }
}
