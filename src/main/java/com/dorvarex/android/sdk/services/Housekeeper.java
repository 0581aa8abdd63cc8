/*
 * Runs reversal and cloud-update jobs on one shared instance whose single daemon thread takes them
 * in submission order. Each job looks up its transaction in Database by id when it runs, not when
 * it is queued, so it sees the state stored at that moment. A missing transaction logs an error
 * and drops the job. Results are only logged; callers get nothing back.
 */
package com.dorvarex.android.sdk.services;

import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.persistence.Database;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.transactions.listener.TransactionListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Clears up after transactions whose outcome is unknown, one job at a time on a background
 * thread: it reverses a stored transaction on its gateway, or reports its stored state to the
 * cloud.
 */
public class Housekeeper {
    /**
     * Created lazily by getInstance and guarded by the class lock its synchronized modifier takes.
     */
    private static Housekeeper instance;
    private final LogStream log = LogStream.withContext("Housekeeper");
    /**
     * One thread keeps the jobs in queue order. Daemon status lets the process exit while jobs are
     * still waiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName("housekeeper");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Housekeeper() {
    }

    /**
     * Synchronized so two threads cannot each create an instance with its own executor.
     */
    public static synchronized Housekeeper getInstance() {
        if (instance == null) {
            instance = new Housekeeper();
        }
        return instance;
    }

    /**
     * Submits a reversal (VOID) of the stored transaction with the given id.
     */
    public void queueReversal(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Fetched on the worker thread, so the stored state at run time is used.
                Transaction transaction = Database.getInstance().fetch(id);
                if (transaction == null) {
                    log.error("Reversal not queued, no stored transaction " + id);
                    return;
                }
                // The cast requires the reversal to be an AnyPayTransaction. Any other type throws
                // ClassCastException inside this job, and the executor replaces the worker so
                // later jobs still run.
                AnyPayTransaction reversal = (AnyPayTransaction) transaction.createReversal();
                log.infoWithParams("Reversing transaction", "transactionID", id);
                reversal.execute(new TransactionListener() {
                    @Override
                    public void onTransactionCompleted() {
                        log.infoWithParams("Reversal completed", "transactionID", id);
                    }

                    @Override
                    public void onTransactionFailed(MeaningfulError error) {
                        log.errorWithParams("Reversal failed", "transactionID", id, "error", String.valueOf(error));
                    }
                });
            }
        });
    }

    /**
     * Sends the stored state of the transaction with the given id to the cloud.
     */
    public void updateTransaction(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Transaction transaction = Database.getInstance().fetch(id);
                // Terminal.getInstance below needs an initialized terminal, so the job is dropped
                // without one.
                if (transaction == null || !Terminal.isInitialized()) {
                    log.error("Cloud update skipped for transaction " + id);
                    return;
                }
                // The same cast rule applies: the stored transaction must be an AnyPayTransaction.
                CloudAPI.updateCloudTransaction(Terminal.getInstance(), (AnyPayTransaction) transaction, new RequestListener<Void>() {
                    @Override
                    public void onRequestComplete(Void result) {
                        log.infoWithParams("Cloud transaction updated", "transactionID", id);
                    }

                    @Override
                    public void onRequestFailed(MeaningfulError error) {
                        log.errorWithParams("Cloud transaction update failed", "transactionID", id, "error", String.valueOf(error));
                    }
                });
            }
        });
    }
}
