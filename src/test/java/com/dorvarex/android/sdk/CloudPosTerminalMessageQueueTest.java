/*
 * Drives the terminal message queue against a local CloudStandIn. Each test starts the test cloud
 * and then initializes a Cloud-mode terminal, which opens the control channel. The test pushes
 * JSON frames through that channel and waits for subscriber calls, status changes or frames sent
 * back. A message that cannot be read is reported back as an update in the test cloud's
 * messageUpdates rather than being delivered to a subscriber. Teardown clears the queue instance's
 * listeners, stops the queue and shuts the test cloud down, so no subscriptions or open channel
 * carry over to the next test.
 */
package com.dorvarex.android.sdk;

import static com.dorvarex.android.sdk.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.configuration.Configuration;
import com.dorvarex.android.sdk.models.CloudPosTerminalConnectionStatus;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudStandIn;

/** The cloud control channel of a terminal in Cloud mode. */
@RunWith(RobolectricTestRunner.class)
public class CloudPosTerminalMessageQueueTest {
    private CloudStandIn cloud;
    /**
     * Thread-safe because messages are delivered on another thread while await polls the list from
     * the test thread.
     */
    private final List<CloudPosTerminalMessage> received = new CopyOnWriteArrayList<>();
    private final GenericEventListenerWithParam<CloudPosTerminalMessage> subscriber = new GenericEventListenerWithParam<CloudPosTerminalMessage>() {
        @Override
        public void onEvent(CloudPosTerminalMessage message) {
            received.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() throws Exception {
        // The queue is a shared instance obtained through getInstance, so its listeners and
        // connection must be reset here or they would leak into the next test.
        CloudPosTerminalMessageQueue.getInstance().unsubscribeAllListeners();
        CloudPosTerminalMessageQueue.getInstance().stop();
        cloud.shutdown();
    }

    @Test
    public void aPushedMessageReachesItsSubscriberAndTheUpdateGoesBack() throws Exception {
        final List<CloudPosTerminalConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        CloudPosTerminalMessageQueue queue = CloudPosTerminalMessageQueue.getInstance();
        // The status listener is attached before the terminal starts so that the very first
        // status, CONNECTING, is captured at index 0.
        queue.OnConnectionStatusChanged = new GenericEventListenerWithParam<CloudPosTerminalConnectionStatus>() {
            @Override
            public void onEvent(CloudPosTerminalConnectionStatus status) {
                statuses.add(status);
            }
        };
        // Subscribing before the channel opens, so the first pushed message already has a
        // receiver.
        queue.subscribeToMessagesOfType("NEW_TRANSACTION", subscriber);

        startCloudTerminal();
        await("connected", () -> statuses.contains(CloudPosTerminalConnectionStatus.CONNECTED));
        assertEquals(CloudPosTerminalConnectionStatus.CONNECTING, statuses.get(0));

        // The outer TERMINAL_MESSAGE envelope carries the terminal message; its inner type
        // NEW_TRANSACTION selects the subscriber, and the nested transaction object is read into
        // message.transaction.
        assertTrue(cloud.pushToControlChannel("{\"type\":\"TERMINAL_MESSAGE\",\"message\":{\"type\":\"NEW_TRANSACTION\",\"id\":\"7\",\"uuid\":\"m-7\",\"transaction\":{\"uuid\":\"tx-7\"}}}"));
        await("message", () -> received.size() == 1);
        CloudPosTerminalMessage message = received.get(0);
        assertEquals("m-7", message.getUuid());
        assertEquals("tx-7", message.transaction.getUuid());

        // Setting reason and calling updateMessageOnCloud sends a TERMINAL_MESSAGE frame back over
        // the control channel carrying the message uuid and the reason; the test cloud records
        // that frame in controlFrames.
        message.reason = "accepted";
        queue.updateMessageOnCloud(message);
        await("update frame", () -> cloud.controlFrames.stream().anyMatch(f -> f.contains("TERMINAL_MESSAGE") && f.contains("m-7") && f.contains("accepted")));
    }

    @Test
    public void aMessageWithoutTypeIsRejectedOnTheCloud() throws Exception {
        CloudPosTerminalMessageQueue.getInstance().subscribeToMessagesOfType("NEW_TRANSACTION", subscriber);
        startCloudTerminal();

        // The message has an id and uuid but no type, so it is reported back to the cloud as
        // unreadable instead of being dispatched.
        cloud.pushToControlChannel("{\"type\":\"TERMINAL_MESSAGE\",\"message\":{\"id\":\"8\",\"uuid\":\"m-8\"}}");

        // Waits up to 5 seconds for the rejection update to reach the test cloud.
        String update = cloud.messageUpdates.poll(5, TimeUnit.SECONDS);
        assertTrue(update, update.contains("m-8") && update.contains("Unable to deserialize terminal message"));
        assertTrue(received.isEmpty());
    }

    @Test
    public void aMessageWithAMistypedFieldIsRejectedOnTheCloud() throws Exception {
        CloudPosTerminalMessageQueue.getInstance().subscribeToMessagesOfType("NEW_TRANSACTION", subscriber);
        startCloudTerminal();

        // The transaction is a string where an object belongs, so the message cannot be read.
        cloud.pushToControlChannel("{\"type\":\"TERMINAL_MESSAGE\",\"message\":{\"type\":\"NEW_TRANSACTION\",\"id\":\"12\",\"uuid\":\"m-12\",\"transaction\":\"tx-12\"}}");

        String update = cloud.messageUpdates.poll(5, TimeUnit.SECONDS);
        assertTrue(update, update != null && update.contains("m-12") && update.contains("Unable to deserialize terminal message"));
        assertTrue(received.isEmpty());
    }

    @Test
    public void aMessageThatFailsToDispatchLeavesSubscriptionsWorking() throws Exception {
        CloudPosTerminalMessageQueue.getInstance().subscribeToMessagesOfType("NEW_TRANSACTION", subscriber);
        startCloudTerminal();

        // A NEW_TRANSACTION without its transaction fails while it is dispatched.
        cloud.pushToControlChannel("{\"type\":\"TERMINAL_MESSAGE\",\"message\":{\"type\":\"NEW_TRANSACTION\",\"id\":\"9\",\"uuid\":\"m-9\"}}");
        // The PROBE message has no subscriber yet, so it is not delivered; the sleep lets the
        // queue process both frames before the new subscription is made.
        cloud.pushToControlChannel("{\"type\":\"TERMINAL_MESSAGE\",\"message\":{\"type\":\"PROBE\",\"id\":\"10\",\"uuid\":\"m-10\"}}");
        Thread.sleep(200);

        // Another thread can still subscribe, and later messages still arrive.
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // The subscription runs on a separate thread with a 2 second limit, so the test fails
            // with a timeout if subscribing blocks after the failed dispatch.
            other.submit(() -> CloudPosTerminalMessageQueue.getInstance().subscribeToMessagesOfType("PROBE", subscriber)).get(2, TimeUnit.SECONDS);
        } finally {
            other.shutdownNow();
        }
        cloud.pushToControlChannel("{\"type\":\"TERMINAL_MESSAGE\",\"message\":{\"type\":\"NEW_TRANSACTION\",\"id\":\"11\",\"uuid\":\"m-11\",\"transaction\":{\"uuid\":\"tx-11\"}}}");
        // Only m-11 is expected: m-9 failed during dispatch and m-10 arrived before PROBE had a
        // subscriber, so the list holds exactly one message.
        await("message after the failure", () -> received.size() == 1);
        assertEquals("m-11", received.get(0).getUuid());
    }

    @Test
    public void aDroppedChannelReconnects() throws Exception {
        final List<CloudPosTerminalConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        startCloudTerminal();
        final CloudPosTerminalMessageQueue queue = CloudPosTerminalMessageQueue.getInstance();
        await("connected", () -> queue.connectionStatus == CloudPosTerminalConnectionStatus.CONNECTED);
        // The listener is attached only after CONNECTED is reached, so the recorded statuses begin
        // with what the drop causes.
        queue.OnConnectionStatusChanged = new GenericEventListenerWithParam<CloudPosTerminalConnectionStatus>() {
            @Override
            public void onEvent(CloudPosTerminalConnectionStatus status) {
                statuses.add(status);
            }
        };

        assertTrue(cloud.dropControlChannel());

        // Requires a CONNECTED that comes after the first RECONNECTING, proving the queue
        // reconnected after the drop rather than merely reporting an earlier connection.
        await("reconnected", () -> statuses.contains(CloudPosTerminalConnectionStatus.RECONNECTING)
                && statuses.lastIndexOf(CloudPosTerminalConnectionStatus.CONNECTED) > statuses.indexOf(CloudPosTerminalConnectionStatus.RECONNECTING));
    }

    /** A Cloud-mode terminal: initializing it opens its control channel. */
    private void startCloudTerminal() throws Exception {
        Terminal terminal = new Terminal();
        terminal.setId("T-100");
        terminal.setPortfolio("pf-1");
        // terminalMode Cloud is what makes Terminal.initialize open the control channel;
        // awaitControlChannel then waits up to 5 seconds for the test cloud to see it.
        terminal.setConfiguration(new Configuration(JsonParser.parseString("{\"terminalMode\":\"Cloud\"}").getAsJsonObject()));
        terminal.setEndpoint(new TestEndpoint());
        Terminal.initialize(terminal);
        assertTrue(cloud.awaitControlChannel(5, TimeUnit.SECONDS));
    }

    /** An endpoint that only describes itself, for the log of each message. */
    static class TestEndpoint implements Endpoint {
        /**
         * Methods that take listeners return without calling them; the secure object and the
         * merchant details are empty maps.
         */
        @Override public String getUrl() { return "http://127.0.0.1/"; }
        @Override public void setUrl(String url) { }
        @Override public String getFlavor() { return "test"; }
        @Override public String getProvider() { return "test"; }
        @Override public void authenticate(AuthenticationListener listener) { }
        @Override public void submitTransaction(Transaction transaction, RequestListener<GatewayResponse> requestListener) { }
        @Override public void updateTransaction(Transaction transaction, RequestListener<GatewayResponse> requestListener) { }
        @Override public void sendReceipt(String address, Transaction transaction, RequestListener requestListener) { }
        @Override public void fetchTransactions(int page, int pageSize, String query, Date from, Date to, RequestListener requestListener) { }
        @Override public HashMap<String, Object> toSecureObject() { return new HashMap<>(); }
        @Override public Boolean allowMSRWithoutTrack2() { return false; }
        @Override public HashMap<String, Object> getMerchantDetails() { return new HashMap<>(); }
    }
}
