/*
 * Runs card sales end to end on a USB-connected reader: each test builds an AnyPayTransaction
 * through the Sale helper, executes it with the helper as listener and blocks until completion or
 * failure. Tests pick their total to steer the flow on the reader (application choice, PIN,
 * cancel, time-out) or at the gateway (decline), and enable only swipe or tap where the read
 * method matters. ReaderTestSupport's gateway records what was submitted and updated for the
 * assertions. One test replaces that gateway with a PriorityPaymentsEndpoint against a local
 * server and checks the EMV data that reaches it.
 */
package com.dorvarex.android.sdk.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bbpos.bbdevice.BBDeviceController;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.prioritypayments.PriorityPaymentsEndpoint;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.priority.PriorityStandIn;

/**
 * A card sale on the connected reader, as an app runs it through AnyPayTransaction. The
 * simulated reader's test card behaves by the cents of the amount (see the reader stand-in); the
 * test gateway declines totals ending in .55.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderSaleTest {

    /**
     * Connected afresh in setUp for every test, so each sale has a connected reader.
     */
    private CardReader reader;

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.start();
        // connectUsb fails the test if no reader connects.
        reader = ReaderTestSupport.connectUsb();
    }

    @After
    public void tearDown() {
        ReaderTestSupport.disconnect();
    }

    /** Runs a sale as an app does and records what the app hears. */
    private static class Sale implements CardTransactionListener {
        final AnyPayTransaction transaction = new AnyPayTransaction();
        /**
         * Text of each reader event in arrival order; only checked to be non-empty.
         */
        final List<String> messages = new ArrayList<>();
        /**
         * Counted down by either completion or failure, so execute returns on both outcomes.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Counted down only by the swipe test's signature listener.
         */
        final CountDownLatch signature = new CountDownLatch(1);
        /**
         * Set on the callback thread and read after done is awaited; the latch's countDown and
         * await order makes the write visible to the test thread.
         */
        boolean completed;
        MeaningfulError error;

        /**
         * Configures type, total and reader but starts nothing, so tests can add listeners before
         * calling execute.
         */
        Sale(CardReader reader, String total) {
            transaction.setTransactionType(TransactionType.SALE);
            transaction.setTotalAmount(new Amount(total));
            transaction.useCardReader(reader);
        }

        /**
         * Blocks via ReaderTestSupport.await, which advances the main looper between checks;
         * returning this lets construction and execution chain.
         */
        Sale execute() {
            transaction.execute(this);
            ReaderTestSupport.await(done);
            return this;
        }

        @Override
        public void onCardReaderEvent(MeaningfulMessage message) {
            messages.add(message.toString());
        }

        @Override
        public void onTransactionCompleted() {
            completed = true;
            done.countDown();
        }

        @Override
        public void onTransactionFailed(MeaningfulError e) {
            error = e;
            done.countDown();
        }
    }

    /**
     * Parses the EMV payload the transaction sent online into a map from tag to hex value, which
     * tests then look up by tag.
     */
    private static Map<String, String> onlineTags(AnyPayTransaction transaction) {
        return BBDeviceController.decodeTlv(transaction.getOnlineTransactionEmvPayload());
    }

    @Test
    public void chipSaleIsApprovedOnlineAndCompletes() {
        Sale sale = new Sale(reader, "10.00").execute();

        assertTrue(String.valueOf(sale.error), sale.completed);
        assertTrue(sale.transaction.isApproved());
        // Exactly one gateway submission: the chip sale goes online once and needs no update.
        assertEquals(1, ReaderTestSupport.submitted.size());
        // Tag 9f39 holds 05 for this chip sale and 07 for the tap sale below.
        assertEquals("05", onlineTags(sale.transaction).get("9f39"));
        assertEquals("APPROVED", sale.transaction.getTerminalResponse().status);
        assertFalse(sale.messages.isEmpty());
    }

    @Test
    public void chipSaleGoesThroughThePriorityGatewayWithTheReadersEmvData() throws Exception {
        // Local server that accepts this key and secret; the endpoint must be given the same pair.
        PriorityStandIn priority = new PriorityStandIn("key-1", "secret-1");
        priority.start();
        try {
            PriorityPaymentsEndpoint endpoint = new PriorityPaymentsEndpoint();
            endpoint.setUrl(priority.url());
            endpoint.setConsumerKey("key-1");
            endpoint.setSecret("secret-1");
            endpoint.setMerchantId("M100");
            // Initializes the terminal with the Priority endpoint, so the sale goes to the local
            // server rather than the test gateway.
            Terminal.initialize(endpoint);

            Sale sale = new Sale(reader, "10.00").execute();

            assertTrue(String.valueOf(sale.error), sale.completed);
            assertEquals(TransactionStatus.APPROVED, sale.transaction.getStatus());
            // Looks up what the server recorded under the transaction's external id and checks the
            // amount arrived as 10.00.
            assertEquals("10.00", priority.payment(sale.transaction.getExternalId()).get("amount").getAsString());
            // The gateway got the reader's encrypted chip data (tag C2) and its KSN (tag C0)
            JsonObject card = priority.cardAccount(sale.transaction.getExternalId());
            Map<String, String> tags = onlineTags(sale.transaction);
            // Uppercased because it is compared with tag C0's hex value as decoded from the
            // payload.
            assertEquals(tags.get("C0"), card.get("emvDataKsn").getAsString().toUpperCase());
            // The gateway field is Base64, read with the MIME decoder, while the tag is hex; both
            // are compared as numbers.
            byte[] emvData = Base64.getMimeDecoder().decode(card.get("emvData").getAsString());
            // BigInteger(1, bytes) reads the bytes as a positive number, so the comparison ignores
            // leading zeros and letter case of the hex.
            assertEquals(new BigInteger(tags.get("C2"), 16), new BigInteger(1, emvData));
        } finally {
            // Shut down in finally so a failed assertion does not leave the server running for
            // later tests.
            priority.shutdown();
        }
    }

    @Test
    public void swipedSaleAsksForSignatureAndCompletesAfterTheUpdate() throws Exception {
        // Only the swipe interface is enabled, so the card is read by swipe.
        reader.setEnabledInterfaces(EnumSet.of(CardInterface.SWIPE));
        final Sale sale = new Sale(reader, "12.00");
        // Set before execute so the listener is in place when the reader asks for a signature.
        sale.transaction.setOnSignatureRequiredListener(new GenericEventListener() {
            @Override
            public void onEvent() {
                sale.signature.countDown();
                // The app captures the signature, then lets the transaction go on
                sale.transaction.proceed();
            }
        });
        sale.execute();

        // Zero proves the signature listener ran.
        assertEquals(0, sale.signature.getCount());
        assertTrue(String.valueOf(sale.error), sale.completed);
        assertEquals("476173******0119", sale.transaction.getMaskedPAN());
        // The swiped sale makes one submission plus one update, unlike the chip sale's single
        // submission.
        assertEquals(1, ReaderTestSupport.submitted.size());
        assertEquals(1, ReaderTestSupport.updated.size());
    }

    @Test
    public void tappedSaleIsApproved() throws Exception {
        // Tap only; the 9f39 check below tells it apart from the chip sale's 05.
        reader.setEnabledInterfaces(EnumSet.of(CardInterface.TAP));
        Sale sale = new Sale(reader, "5.00").execute();

        assertTrue(String.valueOf(sale.error), sale.completed);
        assertTrue(sale.transaction.isApproved());
        assertEquals("07", onlineTags(sale.transaction).get("9f39"));
    }

    @Test
    public void cardholderChoosesTheApplication() {
        // With this total the card offers two applications, as checked below.
        final Sale sale = new Sale(reader, "10.11");
        final List<String> offered = new ArrayList<>();
        // The second parameter is the callback that hands the cardholder's choice back.
        sale.transaction.setOnSelectApplicationRequiredListener(new GenericEventListenerWithTwoParams<ArrayList<String>, GenericEventListenerWithParam<String>>() {
            @Override
            public void onEvent(ArrayList<String> applications, GenericEventListenerWithParam<String> select) {
                offered.addAll(applications);
                // Picks the second entry; index 1 exists only because two applications are
                // offered.
                select.onEvent(applications.get(1));
            }
        });
        sale.execute();

        assertEquals(2, offered.size());
        assertTrue(String.valueOf(sale.error), sale.completed);
        // Tag 4f of the online payload shows which application was used, proving the choice took
        // effect.
        assertEquals("A0000000032010", onlineTags(sale.transaction).get("4f"));
    }

    @Test
    public void pinEnteredOnTheReaderMakesAPinSale() {
        // With this total the PIN is entered on the reader.
        Sale sale = new Sale(reader, "10.22").execute();

        assertTrue(String.valueOf(sale.error), sale.completed);
        assertEquals(CardholderVerificationMethod.PIN, sale.transaction.getCardholderVerificationMethod());
        assertNotNull(sale.transaction.getEPB());
    }

    @Test
    public void gatewayDeclineIsNotApproved() {
        // The total ends in .55, so TestGateway declines it.
        Sale sale = new Sale(reader, "10.55").execute();

        // The decline is still a gateway round trip, so one submission is recorded; completed and
        // error are not checked.
        assertEquals(1, ReaderTestSupport.submitted.size());
        assertFalse(sale.transaction.isApproved());
        assertEquals("DECLINED", sale.transaction.getTerminalResponse().status);
    }

    @Test
    public void saleCancelledWhileWaitingForTheCardFailsWithoutGoingOnline() {
        final Sale sale = new Sale(reader, "10.00");
        // An inline listener instead of the Sale itself, so it can cancel on a reader event while
        // still forwarding the outcome to the Sale's latch.
        sale.transaction.execute(new CardTransactionListener() {
            // Guards against cancelling again if the reader repeats the card prompt.
            boolean cancelled;

            @Override
            public void onCardReaderEvent(MeaningfulMessage message) {
                // The app's cancel button, pressed while the reader asks for the card
                if (!cancelled && message.src instanceof BBDeviceController.CheckCardMode) {
                    cancelled = true;
                    sale.transaction.cancel();
                }
            }

            @Override
            public void onTransactionCompleted() {
                // Forwarded so sale.done counts down and the await below returns.
                sale.onTransactionCompleted();
            }

            @Override
            public void onTransactionFailed(MeaningfulError error) {
                sale.onTransactionFailed(error);
            }
        });
        ReaderTestSupport.await(sale.done);

        // Cancelling before the card is read gives CommonErrors.userCancelled and nothing reaches
        // the gateway.
        assertEquals(CommonErrors.userCancelled, sale.error);
        assertTrue(ReaderTestSupport.submitted.isEmpty());
    }

    @Test
    public void cancelledOrTimedOutPinEntryIsNotSubmitted() throws Exception {
        // PIN debit card swiped: the reader takes the PIN, which the cardholder cancels (.33) or
        // lets time out (.44)
        Terminal.getInstance().getAppliedConfiguration().setProperty("regionalDebitBinRanges", new String[]{"476173"});
        reader.setEnabledInterfaces(EnumSet.of(CardInterface.SWIPE));
        Sale cancelled = new Sale(reader, "10.33");
        // The Sale acts as its own listener here.
        cancelled.transaction.execute(cancelled);
        ReaderTestSupport.await(cancelled.done);
        assertEquals(CommonErrors.userCancelled, cancelled.error);
        assertTrue(ReaderTestSupport.submitted.isEmpty());

        // A timed-out PIN entry cancels the transaction without a failure of its own
        final Sale timedOut = new Sale(reader, "10.44");
        timedOut.transaction.execute(timedOut);
        // No outcome callback is awaited for the timed-out sale, so the test polls isCancelled
        // instead of waiting on done.
        ReaderTestSupport.waitFor(new ReaderTestSupport.Condition() {
            @Override
            public boolean holds() {
                return timedOut.transaction.isCancelled();
            }
        });
        // Lets one more looper second pass so a late submission would show up before the checks.
        ReaderTestSupport.waitFor(null);
        assertTrue(ReaderTestSupport.submitted.isEmpty());
        // Not completed either: the time-out ended the sale without an approval.
        assertFalse(timedOut.completed);
    }
}
