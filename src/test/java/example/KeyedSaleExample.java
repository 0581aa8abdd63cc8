/*
 * Takes one keyed card sale through the SDK against two local servers, one for the SDK's cloud and
 * one for the payment gateway. The steps run in order: start both servers, register and select a
 * cloud flavor pointing at them, initialize the SDK with the application, give Terminal a
 * configured endpoint, then build and execute the sale. The listener counts a latch down on
 * completion or failure. The test thread keeps idling the main looper until then. The sale must
 * end approved.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvarex.android.sdk.AnyPay;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.endpoints.prioritypayments.PriorityPaymentsEndpoint;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;
import com.dorvarex.android.sdk.util.Amount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudStandIn;
import standin.priority.PriorityStandIn;

/** The README's example: what an app does to take a keyed sale (Robolectric is its Android host). */
@RunWith(RobolectricTestRunner.class)
public class KeyedSaleExample {

    @Test
    public void keyedSale() throws Exception {
        // Local stand-ins for the SDK's cloud and for the PriorityPayments gateway.
        CloudStandIn cloud = new CloudStandIn();
        cloud.start();
        // Built with the same key and secret the endpoint is given below, so the two pairs are
        // kept equal.
        PriorityStandIn gateway = new PriorityStandIn("my-key", "my-secret");
        gateway.start();

        // 1. Start the SDK, its cloud pointed at the stand-in.
        CloudAPI.gatewayFlavors.put("local", cloud.apiUrl());
        CloudAPI.loggingServerFlavors.put("local", cloud.logUrl());
        CloudAPI.setFlavor("local");
        Application app = RuntimeEnvironment.getApplication();
        // Called after the flavor is selected, so the SDK starts with its cloud set to the local
        // server.
        AnyPay.initialize(app);

        // 2. Configure the endpoint and hand it to the terminal.
        PriorityPaymentsEndpoint endpoint = new PriorityPaymentsEndpoint();
        endpoint.setUrl(gateway.url());
        endpoint.setConsumerKey("my-key");
        endpoint.setSecret("my-secret");
        endpoint.setMerchantId("M100");
        // The endpoint is fully configured before it is handed over, and this comes before the
        // sale is built.
        Terminal.initialize(endpoint);

        // 3. Run a keyed sale.
        final AnyPayTransaction sale = new AnyPayTransaction();
        sale.setTransactionType(TransactionType.SALE);
        // The amount is built from its decimal string.
        sale.setTotalAmount(new Amount("12.34"));
        sale.setCardNumber("4111111111111111");
        sale.setCardExpiryMonth("12");
        sale.setCardExpiryYear("2030");
        sale.setCVV2("123");
        // Count 1: either the completed or the failed callback ends the wait. A failed sale then
        // shows up as the status assertion failing.
        final CountDownLatch done = new CountDownLatch(1);
        sale.execute(new CardTransactionListener() {
            // A keyed sale uses no card reader, so reader events are ignored.
            @Override
            public void onCardReaderEvent(MeaningfulMessage message) {
            }

            @Override
            public void onTransactionCompleted() {
                System.out.println("Sale " + sale.getStatus() + ": id " + sale.getExternalId()
                        + ", approval code " + sale.getApprovalCode() + ", " + sale.getResponseText());
                done.countDown();
            }

            @Override
            public void onTransactionFailed(MeaningfulError error) {
                System.out.println("Sale failed: " + error.getMessage());
                done.countDown();
            }
        });
        // Under Robolectric, work the SDK posts to the main looper runs only when the test idles
        // it. The loop waits 10 ms for the latch, then idles the looper, until a callback counts
        // down.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Read after the latch is released, once the completion or failure callback has run.
        assertEquals(TransactionStatus.APPROVED, sale.getStatus());
        gateway.shutdown();
        cloud.shutdown();
    }
}
