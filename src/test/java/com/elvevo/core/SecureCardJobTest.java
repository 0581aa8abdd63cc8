/*
 * Runs one stored-card lifecycle against the gateway: register a keyed card with a custom field,
 * retrieve it by merchant reference, replace its card details, delete it, then confirm that
 * retrieving it fails. Every step uses the merchant reference customer-42 and the card reference
 * returned at registration. The order therefore matters, because each step depends on what the
 * previous one left in the gateway.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.SecurityCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Stored credentials: register, retrieve, edit and delete a secure card. */
@RunWith(RobolectricTestRunner.class)
public class SecureCardJobTest extends GatewayJobTest {

    /**
     * Nests the keyed details in a CoreTokenMethod inside a CoreSecureCard. Passing null as cvv
     * gives a card with no CVV, which the edit step uses to obtain NOT_VALIDATED.
     */
    private static CoreSecureCard keyedCard(String merchantRef, String number, String cvv) {
        CoreKeyedSecureCard keyed = new CoreKeyedSecureCard();
        keyed.setCardHolderName("Ann Example");
        keyed.setCardNumber(number);
        keyed.setExpiryDate("1230");
        keyed.setCvv(cvv);
        CoreTokenMethod method = new CoreTokenMethod();
        method.setKeyedSecureCard(keyed);
        CoreSecureCard card = new CoreSecureCard();
        card.setMerchantReference(merchantRef);
        card.setCoreTokenMethod(method);
        return card;
    }

    private CoreSecureCardResponse response() {
        return (CoreSecureCardResponse) recorder.await("onSecureCardResponse")[1];
    }

    @Test
    public void registerRetrieveEditAndDelete() {
        CoreSecureCard card = keyedCard("customer-42", "4111111111111111", "123");
        CoreSecureCard.CoreCustomField field = new CoreSecureCard.CoreCustomField();
        field.setName("loyalty");
        field.setValue("gold");
        card.setCustomFields(List.of(field));
        terminal.registerSecureCard(card);
        CoreSecureCardResponse registered = response();
        String cardRef = registered.getSecureCardReference();
        assertNotNull(cardRef);
        // A registration that carries a CVV comes back as CVV_VALIDATED, and the custom field is
        // echoed back in the response.
        assertEquals(SecurityCheck.CVV_VALIDATED, registered.getCoreSecureCard().getSecurityCheck());
        assertEquals("gold", registered.getCoreSecureCard().getCustomFields().get(0).getValue());

        terminal.retrieveSecureCard("customer-42");
        CoreSecureCardResponse retrieved = response();
        assertEquals(cardRef, retrieved.getSecureCardReference());
        assertEquals("customer-42", retrieved.getCoreSecureCard().getMerchantReference());

        // Edit is matched by merchant reference alone; the new card has a different number and no
        // CVV.
        terminal.editSecureCard(keyedCard("customer-42", "5555555555554444", null));
        assertEquals(SecurityCheck.NOT_VALIDATED, response().getCoreSecureCard().getSecurityCheck());
        // The gateway keeps the new number only as a masked PAN, with the first six and last four
        // digits visible.
        assertEquals("555555******4444", gateway.credentials("customer-42").get("maskedPan").getAsString());

        CoreSecureCard toDelete = new CoreSecureCard();
        toDelete.setMerchantReference("customer-42");
        toDelete.setCardReference(cardRef);
        terminal.deleteSecureCard(toDelete);
        // Delete answers with the reference of the removed card. A retrieve after it is then
        // refused with ERROR_INVALID_REQUEST.
        assertEquals(cardRef, response().getSecureCardReference());

        terminal.retrieveSecureCard("customer-42");
        assertEquals(CoreError.ERROR_INVALID_REQUEST, recorder.await("onError")[1]);
    }
}
