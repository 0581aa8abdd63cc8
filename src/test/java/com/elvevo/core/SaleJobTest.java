/*
 * Checks sale processing for each card-data subclass of CoreSale, the decline and refusal
 * outcomes, and sales rejected before any HTTP call. The approved helper submits a sale, waits for
 * onSaleResponse on the shared recorder and checks that the authorized amount matches the
 * requested one. Sales are sent one at a time, and each await follows its own sale, so every
 * callback pairs with the sale just submitted.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvevo.core.common.enums.CardAccount;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.DownGradeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/** Sales with card data supplied by the app, approved, declined or refused. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobTest extends GatewayJobTest {

    /**
     * Key serial number set on the track, contactless and EMV sales; a track sale without one is
     * refused in invalidSalesReachOnErrorWithoutRequest.
     */
    private static final String KSN = "FFFF9876543210E00001";

    private CoreSaleResponse approved(CoreSale sale) {
        terminal.processSale(sale);
        CoreSaleResponse response = (CoreSaleResponse) recorder.await("onSaleResponse")[1];
        // compareTo rather than equals, so 10.00 and 10.0 count as the same amount even though
        // their scales differ.
        assertEquals(0, sale.getAmount().compareTo(response.getAuthorizedAmount()));
        // An approved response must carry an approval code, whatever kind of card data the sale
        // used.
        assertNotNull(response.getApprovalCode());
        return response;
    }

    @Test
    public void salesWithEachKindOfCardDataAreApproved() {
        CoreSaleKeyed keyed = new CoreSaleKeyed(new BigDecimal("10.00"), "order-keyed");
        keyed.setCardNumber("4111111111111111");
        keyed.setExpiryDate("1230");
        keyed.setCardCvv("123");
        keyed.setCardHolderName("A Cardholder");

        CoreSaleTrack track = new CoreSaleTrack(new BigDecimal("11.00"), "order-track");
        track.setKsn(KSN);
        track.setEncryptedTrackData("A1B2C3D4E5F60718");

        CoreSaleTrackContactless contactless = new CoreSaleTrackContactless(new BigDecimal("12.00"), "order-ctls");
        contactless.setKsn(KSN);
        contactless.setEncryptedTrackData("0102030405060708");

        CoreSaleEmv emv = new CoreSaleEmv(new BigDecimal("13.00"), "order-emv");
        emv.setKsn(KSN);
        emv.setTlvString("9F02060000000013005F2A020978");

        CoreSaleEbt ebt = new CoreSaleEbt(new BigDecimal("14.00"), "order-ebt");
        ebt.setCardNumber("5077081234567890");
        ebt.setExpiryDate("1230");
        ebt.setCardAccount(CardAccount.FOOD_STAMP);

        CoreAndroidWallet wallet = new CoreAndroidWallet(new BigDecimal("15.00"), "order-wallet");
        wallet.setPayload("{\"encryptedMessage\":\"ZW5jcnlwdGVk\"}");

        Set<String> refs = new HashSet<>();
        // Six sales of different kinds. Their unique references go into a set, so two approvals
        // sharing a reference would leave fewer than six entries.
        for (CoreSale sale : new CoreSale[]{keyed, track, contactless, emv, ebt, wallet}) {
            refs.add(approved(sale).getUniqueRef());
        }
        assertEquals(6, refs.size());
        // the keyed card data is masked once the gateway has answered
        assertEquals("***", keyed.getCardCvv());
    }

    @Test
    public void declineComesBackAsDeclinedResponseAndGatewayRefusalReachesOnError() {
        // The amount 10.51 is answered with code D and status DECLINED. It arrives on
        // onSaleResponse like an approval, not on onError.
        CoreSaleKeyed declined = new CoreSaleKeyed(new BigDecimal("10.51"), "order-decline");
        declined.setCardNumber("4111111111111111");
        declined.setExpiryDate("1230");
        declined.setCardCvv("123");
        terminal.processSale(declined);
        CoreSaleResponse response = (CoreSaleResponse) recorder.await("onSaleResponse")[1];
        assertEquals("D", response.getCode());
        assertEquals("DECLINED", response.getStatus());

        // A zero amount is not declined but refused: it reaches onError as ERROR_INVALID_AMOUNT
        // instead of producing a sale response.
        CoreSaleKeyed zero = new CoreSaleKeyed(new BigDecimal("0.00"), "order-zero");
        zero.setCardNumber("4111111111111111");
        zero.setExpiryDate("1230");
        terminal.processSale(zero);
        assertEquals(CoreError.ERROR_INVALID_AMOUNT, recorder.await("onError")[1]);
    }

    @Test
    public void invalidSalesReachOnErrorWithoutRequest() {
        // Request count taken before the three invalid sales; the last assertion shows that none
        // of them reached the gateway.
        int before = gateway.requests().size();
        CoreSaleTrack noKsn = new CoreSaleTrack(new BigDecimal("5.00"));
        noKsn.setEncryptedTrackData("A1B2C3D4");
        // Track data without a KSN fails validation, and the error message in the third callback
        // argument names the missing field.
        terminal.processSale(noKsn);
        Object[] error = recorder.await("onError");
        assertEquals(CoreError.VALIDATION_ERROR, error[1]);
        assertTrue(((String) error[2]).contains("ksn"));

        // A keyed sale marked with the SWIPED downgrade type is refused as
        // DOWNGRADETYPE_NOT_SUPPORTED.
        CoreSaleKeyed swipedDowngrade = new CoreSaleKeyed(new BigDecimal("5.00"));
        swipedDowngrade.setCardNumber("4111111111111111");
        swipedDowngrade.setDownGradeType(DownGradeType.SWIPED);
        terminal.processSale(swipedDowngrade);
        assertEquals(CoreError.DOWNGRADETYPE_NOT_SUPPORTED, recorder.await("onError")[1]);

        // a plain CoreSale needs a card reader
        terminal.processSale(new CoreSale(new BigDecimal("5.00")));
        assertEquals(CoreError.DEVICE_NOT_CONNECTED, recorder.await("onError")[1]);
        assertEquals(before, gateway.requests().size());
    }
}
