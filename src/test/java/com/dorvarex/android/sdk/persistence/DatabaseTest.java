/*
 * Exercises the local SQLite transaction store through the transactions' own persist and delete
 * calls and through Database queries. The first test clears the shared store and persists a sale
 * and a deferred refund. It then checks full fetches, summaries, keyword and time filters, the
 * deferred count, an update made by a second persist, and deletion. The second test edits the
 * stored type column directly in the database file so the document no longer loads, then checks
 * that persisting again replaces the row instead of adding a new one.
 */
package com.dorvarex.android.sdk.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.transactions.TransactionSummary;
import com.dorvarex.android.sdk.util.Amount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** The local transaction store on SQLite, reached through the transactions as an app does. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void transactionsArePersistedFoundSearchedAndDeleted() throws Exception {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        // the store is process-wide: start from an empty one
        for (TransactionSummary left : Database.getInstance().fetchAll(null)) {
            Database.getInstance().delete(left);
        }

        AnyPayTransaction sale = new AnyPayTransaction();
        sale.setTransactionType(TransactionType.SALE);
        sale.setTotalAmount(new Amount("12.34"));
        sale.setCardholderName("Jane Doe");
        sale.setOperator("op1");
        sale.setTransactionTime(new Date(1_700_000_000_000L));
        // persist stores the transaction under its internal id; the checks below read it back both
        // as a full transaction and as a summary row.
        sale.persist();

        AnyPayTransaction offline = new AnyPayTransaction();
        offline.setTransactionType(TransactionType.REFUND);
        offline.setTotalAmount(new Amount("5.00"));
        offline.setCardholderName("John Roe");
        // The DEFERRED status is what the offline-deferred queries below select on.
        offline.setCurrentStatus(TransactionStatus.DEFERRED);
        offline.setTransactionTime(new Date(1_700_000_100_000L));
        offline.persist();

        Database db = Database.getInstance();

        // the whole transaction comes back from its encrypted document
        Transaction fetched = db.fetch(sale.getInternalId());
        assertTrue(fetched instanceof AnyPayTransaction);
        assertEquals(TransactionType.SALE, fetched.getTransactionType());
        assertTrue(new Amount("12.34").isEquivalentTo(fetched.getTotalAmount()));
        assertEquals("Jane Doe", ((AnyPayTransaction) fetched).getCardholderName());
        assertEquals(sale.getTransactionTime(), fetched.getTransactionTime());
        // An unknown id gives null rather than an error.
        assertNull(db.fetch("no-such-id"));

        // summaries, newest first
        ArrayList<TransactionSummary> all = db.fetchAll("transactionTime DESC");
        assertEquals(2, all.size());
        // The refund's time is 100 seconds after the sale's, so it sorts first under
        // transactionTime DESC.
        assertEquals(offline.getInternalId(), all.get(0).getInternalId());
        TransactionSummary saleSummary = all.get(1);
        assertEquals(TransactionType.SALE, saleSummary.getTransactionType());
        // The sale's status was never set, so its summary reads UNKNOWN.
        assertEquals(TransactionStatus.UNKNOWN, saleSummary.getCurrentStatus());
        assertEquals(new Date(1_700_000_000_000L), saleSummary.getTransactionTime());
        assertEquals("op1", saleSummary.getOperator());
        // The summary keeps the total as text.
        assertEquals("12.34", saleSummary.getTotalAmount());

        // keyword (case-insensitive), operator and time range conditions are combined
        assertEquals(1, db.fetchAllByKeyword("JANE", null, null, null, null, null).size());
        // The operator is the third argument, and only the sale has op1.
        assertEquals(1, db.fetchAllByKeyword(null, null, "op1", null, null, null).size());
        // A start bound 50 seconds after the sale excludes it, so the keyword match is dropped by
        // the time condition.
        assertEquals(0, db.fetchAllByKeyword("jane", null, null, new Date(1_700_000_050_000L), null, null).size());
        // A window from 50 to 200 seconds after the sale holds only the refund.
        assertEquals(offline.getInternalId(), db.fetchAllByKeyword(null, null, null, new Date(1_700_000_050_000L), new Date(1_700_000_200_000L), null).get(0).getInternalId());

        // offline-deferred queries
        assertEquals(1, db.offlineDeferredTransactionsCount());
        // Deferred entries come back as full transactions, not summaries.
        ArrayList<Transaction> deferred = db.getAllOfflineDeferredTransactions();
        assertEquals(offline.getInternalId(), deferred.get(0).getInternalId());

        // a second persist updates the rows
        sale.setCurrentStatus(TransactionStatus.APPROVED);
        sale.persist();
        // The second persist writes over the same internal id, so the total count below stays at
        // 2.
        assertEquals(TransactionStatus.APPROVED, db.fetchByInternalId(sale.getInternalId()).get(0).getCurrentStatus());
        assertEquals(2, db.fetchAll(null).size());

        // delete removes both rows
        sale.delete();
        // Both exists and fetchByInternalId show that the sale's rows are gone, while the refund
        // remains.
        assertFalse(db.exists(sale.getInternalId()));
        assertEquals(0, db.fetchByInternalId(sale.getInternalId()).size());
        assertEquals(1, db.fetchAll(null).size());
    }

    @Test
    public void aStoredTransactionWhoseDocumentNoLongerLoadsIsUpdatedNotLost() throws Exception {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
        AnyPayTransaction sale = new AnyPayTransaction();
        sale.setTransactionType(TransactionType.SALE);
        sale.setTotalAmount(new Amount("7.00"));
        sale.persist();
        Database db = Database.getInstance();
        // as after a class rename: the stored document names a class that no longer exists
        ContentValues renamed = new ContentValues();
        // The type column is set to a class name that cannot be loaded.
        renamed.put(Database.TYPE_COLUMN_NAME, "com.example.GoneTransaction");
        Cursor files = db.rawQuery("PRAGMA database_list");
        files.moveToFirst();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(files.getString(files.getColumnIndex("file")), null, SQLiteDatabase.OPEN_READWRITE);
        files.close();
        // Exactly one row matches the sale's universal id.
        assertEquals(1, file.update(Database.TRANSACTIONS_TABLE, renamed, Database.UNIVERSAL_ID_COLUMN_NAME + " = ?", new String[] {sale.getInternalId()}));
        file.close();
        // fetch returns null when the stored class cannot be loaded.
        assertNull(db.fetch(sale.getInternalId()));

        sale.setCurrentStatus(TransactionStatus.APPROVED);
        // The row that no longer loads must still be found by id, so this persist overwrites it.
        sale.persist();

        // There is one row, not two, and it loads again as the right class.
        assertEquals(1, db.fetchByInternalId(sale.getInternalId()).size());
        assertTrue(db.fetch(sale.getInternalId()) instanceof AnyPayTransaction);
        // Removes the sale from the shared store.
        sale.delete();
    }
}
