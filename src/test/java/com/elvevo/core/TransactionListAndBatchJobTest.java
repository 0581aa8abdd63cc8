/*
 * Checks transaction lookup, filtered and paged listing, and batch closing. Sales are made through
 * JobHarness.keyedSale, which returns each sale's unique reference. list sends a filter and waits
 * for onTransactionListResponse, and refs turns a page into its references in the order the
 * gateway returns them. prepare gives the gateway the Europe/Dublin zone, which the close-batch
 * answer must report back.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvevo.core.JobHarness.Recorder;
import com.elvevo.core.common.enums.CoreTransactionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.gateway.GatewayStandIn;

/** getTransaction, getTransactions with a filter and paging, closeTransactionsBatch. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListAndBatchJobTest extends GatewayJobTest {

    /**
     * Hook from GatewayJobTest that receives the gateway; here it sets the zone that
     * closeBatchSettlesTheOpenTransactions expects back.
     */
    @Override
    protected void prepare(GatewayStandIn gateway) {
        gateway.setTimeZone("Europe/Dublin");
    }

    private String keyedSale(String amount, String orderId) {
        return JobHarness.keyedSale(terminal, recorder, amount, orderId);
    }

    private CoreTransactions list(CoreTransactionFilter filter) {
        terminal.getTransactions(filter);
        return (CoreTransactions) recorder.await("onTransactionListResponse")[1];
    }

    private static List<String> refs(CoreTransactions transactions) {
        List<String> refs = new ArrayList<>();
        for (CoreTransactionSummary summary : transactions.getTransactionSummary()) {
            refs.add(summary.getUniqueRef());
        }
        return refs;
    }

    @Test
    public void getTransactionOfAPaymentAndOfARefund() {
        String saleRef = keyedSale("12.00", "order-get");
        // Looked up by its unique reference, the sale returns its order id and its full 12.00
        // authorized amount.
        terminal.getTransaction(saleRef);
        CoreResponse sale = (CoreResponse) recorder.await("onTransactionRetrieved")[1];
        assertEquals(saleRef, sale.getUniqueRef());
        assertEquals("order-get", sale.getOrderId());
        assertEquals(0, new BigDecimal("12.00").compareTo(sale.getAuthorizedAmount()));

        // A partial refund of 2.00 against the 12.00 sale. Its own reference is then fetched like
        // any other transaction and comes back with type REFUND.
        terminal.processRefund(new CoreRefund(saleRef, new BigDecimal("2.00"), "part"));
        String refundRef = ((CoreResponse) recorder.await("onRefundResponse")[1]).getUniqueRef();
        // without isRefund the search finds a negative amount and the refund is fetched
        terminal.getTransaction(refundRef);
        CoreResponse refund = (CoreResponse) recorder.await("onTransactionRetrieved")[1];
        assertEquals(refundRef, refund.getUniqueRef());
        assertEquals("REFUND", refund.getType());
    }

    @Test
    public void getTransactionOfAnUnknownReferenceFailsOnTheReportingListener() {
        // A separate recorder registered as the reporting listener is where the error for an
        // unknown reference arrives.
        Recorder reporting = new Recorder();
        terminal.registerCoreAPIReportingListener(reporting);
        terminal.getTransaction("999999999");
        assertNotNull(reporting.await("onError")[1]);
    }

    @Test
    public void filterAndPagingThroughTheNextCursor() {
        String first = keyedSale("1.00", "order-a");
        String second = keyedSale("2.00", "order-b");
        String third = keyedSale("3.00", "order-c");

        CoreTransactionFilter filter = new CoreTransactionFilter();
        // A window from one hour before now to one hour after, wide enough to hold the three sales
        // just made.
        filter.setStartDate(new Date(System.currentTimeMillis() - 3600000));
        filter.setEndDate(new Date(System.currentTimeMillis() + 3600000));
        filter.setState(CoreTransactionState.ALL);
        // Two results per page over three sales. The first page holds the newest two, third and
        // then second, and the second page holds only first.
        filter.setResultsPerPage(2);
        CoreTransactions page1 = list(filter);
        assertEquals(List.of(third, second), refs(page1));
        // getTransactions writes the page's next cursor into the filter, so calling list again
        // with the same filter fetches the following page. On the last page next is null.
        assertEquals(page1.getNext(), filter.getNext());
        CoreTransactions page2 = list(filter);
        assertEquals(List.of(first), refs(page2));
        assertNull(page2.getNext());

        CoreTransactionFilter byOrder = new CoreTransactionFilter();
        byOrder.setOrderId("order-b");
        byOrder.setResultsPerPage(10);
        // Filtering by order id alone finds the one sale made with order-b, with its 2.00 amount.
        CoreTransactionSummary only = list(byOrder).getTransactionSummary().get(0);
        assertEquals(second, only.getUniqueRef());
        assertEquals(0, new BigDecimal("2.00").compareTo(only.getAmount()));
        // A sale not yet settled is listed as READY; after a batch close it is listed as COMPLETE.
        assertEquals("READY", only.getTransactionStatus());

        CoreTransactionFilter past = new CoreTransactionFilter();
        // Only an end date one hour ago, so every sale made during the test falls after it and the
        // list is empty.
        past.setEndDate(new Date(System.currentTimeMillis() - 3600000));
        assertEquals(0, list(past).getTransactionSummary().size());
    }

    @Test
    public void closeBatchSettlesTheOpenTransactions() {
        String ref = keyedSale("9.00", "order-batch");
        CoreTransactionFilter open = new CoreTransactionFilter();
        open.setState(CoreTransactionState.OPEN);
        // Before the close, the OPEN list holds exactly this sale.
        assertEquals(List.of(ref), refs(list(open)));

        terminal.closeTransactionsBatch();
        CoreCloseBatchResponse closed = (CoreCloseBatchResponse) recorder.await("onRequestCloseBatchResponse")[1];
        assertEquals("Europe/Dublin", closed.getTimeZone());

        // After closing, the same OPEN filter finds nothing while a CLOSED filter finds the sale.
        assertEquals(0, list(open).getTransactionSummary().size());
        CoreTransactionFilter settled = new CoreTransactionFilter();
        settled.setState(CoreTransactionState.CLOSED);
        CoreTransactions after = list(settled);
        assertEquals(List.of(ref), refs(after));
        assertEquals("COMPLETE", after.getTransactionSummary().get(0).getTransactionStatus());
    }

    @Test
    public void closeBatchTimeIsNowInTheTerminalZone() throws Exception {
        // Changing the zone partway through is enough: the next batch close reports its time in
        // that zone.
        gateway.setTimeZone("Asia/Tokyo");
        terminal.closeTransactionsBatch();
        CoreCloseBatchResponse closed = (CoreCloseBatchResponse) recorder.await("onRequestCloseBatchResponse")[1];
        // Tokyo's offset is +0900, so the time must end with that suffix. Once parsed with the
        // pattern below, it must lie within 60000 ms, one minute, of now.
        assertTrue(closed.getBatchTime(), closed.getBatchTime().endsWith("+0900"));
        Date batchTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(closed.getBatchTime());
        assertTrue(closed.getBatchTime(), Math.abs(batchTime.getTime() - System.currentTimeMillis()) < 60000);
    }
}
