/*
 * Gives the core job tests a ready terminal, a keyed-sale helper and a context with chosen string
 * resources. Recorder is the terminal's listener: each callback is stored as {name, args...} under
 * the Recorder's lock, and await runs the main looper and polls that list until the wanted entry
 * appears, removing it so the next await for the same name needs a new callback. Log messages go
 * to a separate list that await never reads. Tests call readyTerminal first, since it blocks until
 * the terminal has its settings.
 */
package com.elvevo.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.elvevo.core.admin.AndroidTerminal;
import com.elvevo.core.common.contracts.CoreAPIListener;
import com.elvevo.core.common.contracts.CoreAPILogsListener;
import com.elvevo.core.common.enums.Button;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.RequestPinType;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support: an app context whose string resources the test chooses, and a CoreAPIListener
 * that records every callback and waits for one while running the main looper.
 */
final class JobHarness {

    static final String API_KEY = "core-test-api-key";
    static final String TERMINAL_ID = "T0001";

    private JobHarness() {
    }

    /** A terminal set up as an app does it from a configuration map, with its settings loaded. */
    static AndroidTerminal readyTerminal(Recorder recorder, String gatewayUrl) {
        // The recorder receives every callback of this terminal.
        AndroidTerminal terminal = new AndroidTerminal(recorder);
        HashMap<String, Object> config = new HashMap<>();
        config.put("apiKey", API_KEY);
        config.put("gatewayLiveUrl", gatewayUrl);
        terminal.initWithConfiguration(RuntimeEnvironment.getApplication(), TERMINAL_ID, config);
        // Settings arrive asynchronously; returning only after onSettingsRetrieved lets a test
        // start a job at once.
        recorder.await("onSettingsRetrieved");
        return terminal;
    }

    /** Runs an approved-card keyed sale as an app does and gives the gateway's unique reference. */
    static String keyedSale(AndroidTerminal terminal, Recorder recorder, String amount, String orderId) {
        CoreSaleKeyed sale = new CoreSaleKeyed(new BigDecimal(amount), orderId);
        sale.setCardNumber("4111111111111111");
        sale.setExpiryDate("1230");
        sale.setCardCvv("123");
        terminal.processSale(sale);
        // Element 1 of the recorded call is the CoreSaleResponse.
        return ((CoreSaleResponse) recorder.await("onSaleResponse")[1]).getUniqueRef();
    }

    /** An app context that defines exactly the given string resources (by name). */
    static Context appContext(final Map<String, String> strings) {
        final Context base = RuntimeEnvironment.getApplication();
        // Key order fixes each name's index, and so its resource id.
        final List<String> names = new ArrayList<>(strings.keySet());
        final Resources baseRes = base.getResources();
        final Resources res = new Resources(baseRes.getAssets(), baseRes.getDisplayMetrics(), baseRes.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Ids are 0x7f7f0000 plus the index: with names [a, b], b gets 0x7f7f0001; any
                // other name or type gives 0, Android's not-found value.
                return "string".equals(defType) && names.contains(name) ? 0x7f7f0000 + names.indexOf(name) : 0;
            }

            @Override
            public String getString(int id) {
                int i = id - 0x7f7f0000;
                // Ids outside the chosen range fall back to the application's real resources.
                return i >= 0 && i < names.size() ? strings.get(names.get(i)) : super.getString(id);
            }
        };
        // Only getResources is replaced; everything else goes to the application context.
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    /** Records callbacks as {name, args...}. */
    static class Recorder implements CoreAPIListener, CoreAPILogsListener {
        /**
         * Read and written only under the Recorder's monitor.
         */
        final List<Object[]> calls = new ArrayList<>();
        /**
         * Filled only by onLogMessage and kept apart from calls, so a log line never matches an
         * await.
         */
        final List<String> logs = new ArrayList<>();

        private synchronized void rec(String name, Object... args) {
            // Slot 0 holds the name, so argument i sits at index i + 1.
            Object[] call = new Object[args.length + 1];
            call[0] = name;
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
        }

        /** Waits up to 10 s for the named callback and removes it; fails on an unexpected onError. */
        Object[] await(String name) {
            // The deadline is 10 s from now and is checked before each poll.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                // Runs queued main-looper tasks so callbacks posted there are delivered before the
                // list is read.
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (this) {
                    for (Object[] c : calls) {
                        if (c[0].equals(name)) {
                            // Only the first match is removed; a second await on the same name
                            // needs a second callback, as two refunds in a row do.
                            calls.remove(c);
                            return c;
                        }
                        // An onError stored ahead of the wanted entry fails the test at once
                        // unless onError is what is awaited; one stored after the match is left in
                        // place.
                        if (c[0].equals("onError") && !name.equals("onError")) {
                            fail("expected " + name + " but got onError " + c[1] + " " + c[2]);
                        }
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as a test failure.
                    throw new AssertionError(e);
                }
            }
            fail("no " + name + " within 10 s; got " + names());
            // fail always throws, so this is never reached.
            return null;
        }

        /**
         * Returns a copy of the pending names in arrival order, used in failure messages and to
         * assert that a callback never came.
         */
        synchronized List<String> names() {
            List<String> n = new ArrayList<>();
            for (Object[] c : calls) n.add((String) c[0]);
            return n;
        }

        /**
         * Each callback records its name and arguments, but onDeviceConnected keeps only the
         * device and drops deviceInfo.
         */
        @Override public void onError(CoreError error, String message) { rec("onError", error, message); }
        @Override public synchronized void onLogMessage(String message) { logs.add(message); }
        @Override public void onDeviceConnected(DeviceEnum device, HashMap<String, String> deviceInfo) { rec("onDeviceConnected", device); }
        @Override public void onDeviceDisconnected(DeviceEnum device) { rec("onDeviceDisconnected", device); }
        @Override public void onDeviceError(CoreDeviceError error, String message) { rec("onDeviceError", error, message); }
        @Override public void onSelectApplication(ArrayList<String> applications) { rec("onSelectApplication", applications); }
        @Override public void onSelectBTDevice(ArrayList<Object> devices) { rec("onSelectBTDevice", devices); }
        @Override public void onDeviceConnectionError() { rec("onDeviceConnectionError"); }
        @Override public void onAutoConfigProgressUpdate(String progress) { rec("onAutoConfigProgressUpdate", progress); }
        @Override public void onSelectSerialPort(ArrayList<String> ports) { rec("onSelectSerialPort", ports); }
        @Override public void onDeviceInfoReturned(HashMap<String, String> deviceInfo) { rec("onDeviceInfoReturned", deviceInfo); }
        @Override public void onButtonPressed(Button button) { rec("onButtonPressed", button); }
        @Override public void onTransactionRetrieved(CoreResponse response) { rec("onTransactionRetrieved", response); }
        @Override public void onTransactionListResponse(CoreTransactions transactions) { rec("onTransactionListResponse", transactions); }
        @Override public void onTransactionReportRetrieved(CoreTransactionReports reports) { rec("onTransactionReportRetrieved", reports); }
        @Override public void onRequestCloseBatchResponse(CoreCloseBatchResponse response) { rec("onRequestCloseBatchResponse", response); }
        @Override public void onRequestCVV() { rec("onRequestCVV"); }
        @Override public void onRequestExpiryDate() { rec("onRequestExpiryDate"); }
        @Override public void onRequestPin(RequestPinType type) { rec("onRequestPin", type); }
        @Override public void onSaleResponse(CoreSaleResponse result) { rec("onSaleResponse", result); }
        @Override public void onBalanceInquiryRetrieved(CoreResponse response) { rec("onBalanceInquiryRetrieved", response); }
        @Override public void onOfflineSaleRequest(CoreSale sale) { rec("onOfflineSaleRequest", sale); }
        @Override public void onSignatureRequired(CoreSignature signature) { rec("onSignatureRequired", signature); }
        @Override public void onLoyaltyCardDataRetrieved(CoreLoyaltyCardData data) { rec("onLoyaltyCardDataRetrieved", data); }
        @Override public void onGiftCardDataReturned(HashMap<String, String> data, CoreSale sale) { rec("onGiftCardDataReturned", data, sale); }
        @Override public void onRequestSetAmount(CoreSale sale) { rec("onRequestSetAmount", sale); }
        @Override public void onSecureCardResponse(CoreSecureCardResponse response) { rec("onSecureCardResponse", response); }
        @Override public void onSettingsRetrieved(CoreSettings settings) { rec("onSettingsRetrieved", settings); }
        @Override public void onRefundResponse(CoreResponse response) { rec("onRefundResponse", response); }
        @Override public void onReversalRetrieved(CoreResponse response) { rec("onReversalRetrieved", response); }
        @Override public void onRequestUpdateResponse(CoreResponse response) { rec("onRequestUpdateResponse", response); }
        @Override public void onMessage(CoreMessage message) { rec("onMessage", message); }
    }
}
