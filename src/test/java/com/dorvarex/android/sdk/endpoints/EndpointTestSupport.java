package com.dorvarex.android.sdk.endpoints;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvarex.android.sdk.AuthenticationListener;
import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;
import com.dorvarex.android.sdk.util.Amount;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: sets the SDK up as an app does, builds keyed transactions, and waits for
 * callbacks while running the main looper (the core terminal answers there, Retrofit on its own
 * threads).
 */
public final class EndpointTestSupport {

    private EndpointTestSupport() {
    }

    /** SDK started and the terminal initialized with the given endpoint. */
    public static void startSdk(Endpoint endpoint) {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        Terminal.initialize(endpoint);
    }

    /** A keyed transaction of the given type and total, on the terminal's endpoint. */
    public static AnyPayTransaction keyed(TransactionType type, String total) {
        AnyPayTransaction transaction = new AnyPayTransaction();
        transaction.setTransactionType(type);
        transaction.setTotalAmount(new Amount(total));
        transaction.setCardNumber("4111111111111111");
        transaction.setCardExpiryMonth("12");
        transaction.setCardExpiryYear("2030");
        transaction.setCVV2("123");
        transaction.setCardholderName("Test Cardholder");
        transaction.setPostalCode("30004");
        return transaction;
    }

    /** Runs the transaction as an app with a reader listener does; null when it completed, else the error it failed with. */
    public static MeaningfulError execute(AnyPayTransaction transaction) {
        final MeaningfulError[] error = new MeaningfulError[1];
        final CountDownLatch done = new CountDownLatch(1);
        transaction.execute(new CardTransactionListener() {
            @Override
            public void onCardReaderEvent(MeaningfulMessage message) {
            }

            @Override
            public void onTransactionCompleted() {
                done.countDown();
            }

            @Override
            public void onTransactionFailed(MeaningfulError e) {
                error[0] = e;
                done.countDown();
            }
        });
        await(done);
        return error[0];
    }

    /** Authenticates; null when it succeeded, else the error. */
    public static MeaningfulError authenticate(Endpoint endpoint) {
        final MeaningfulError[] error = new MeaningfulError[1];
        final CountDownLatch done = new CountDownLatch(1);
        endpoint.authenticate(new AuthenticationListener() {
            @Override
            public void onAuthenticationComplete() {
                done.countDown();
            }

            @Override
            public void onAuthenticationFailed(MeaningfulError e) {
                error[0] = e;
                done.countDown();
            }
        });
        await(done);
        return error[0];
    }

    /** A listener that keeps the result or the error and can be waited for. */
    public static class Result<T> implements RequestListener<T> {
        public T value;
        public MeaningfulError error;
        private final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onRequestComplete(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onRequestFailed(MeaningfulError e) {
            error = e;
            done.countDown();
        }

        public Result<T> await() {
            EndpointTestSupport.await(done);
            return this;
        }
    }

    public static void await(CountDownLatch latch) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!latch.await(5, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no callback within 10 s");
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
