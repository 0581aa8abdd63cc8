package com.valnetia.roamreaderunifiedapi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Collects reader answers in tests, and runs the main Looper (with its clock) while waiting.
 */
public class ResponseRecorder implements DeviceResponseHandler {
    public final BlockingQueue<Map<Parameter, Object>> responses = new LinkedBlockingQueue<>();
    public final List<ProgressMessage> progress = new CopyOnWriteArrayList<>();

    @Override
    public void onResponse(Map<Parameter, Object> data) {
        responses.add(data);
    }

    @Override
    public void onProgress(ProgressMessage message, String additionalMessage) {
        progress.add(message);
    }

    /** The next answer; fails after 20 s of real time. */
    public Map<Parameter, Object> next() {
        waitFor(() -> !responses.isEmpty());
        Map<Parameter, Object> response = responses.poll();
        assertNotNull("no answer from the reader", response);
        return response;
    }

    /** Runs the main Looper, 50 ms of its clock per turn, until the condition holds or 20 s pass. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
